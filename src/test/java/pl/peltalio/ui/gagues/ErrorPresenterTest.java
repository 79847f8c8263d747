/*
 * Checks that the low bits of channel 255 drive the eleven alarm icons of ErrorPresenter and of
 * the ErrorsDialog it opens. The value is set before the activity starts. A set bit shows its icon
 * and its enable drawable in the dialog; a clear bit hides the icon as GONE and shows the disable
 * drawable.
 */
package pl.peltalio.ui.gagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.peltalio.AppHost;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;
import pl.peltalio.ui.dialogs.ErrorsDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorPresenterTest {

    /**
     * Icon i is expected to follow bit i of the channel value.
     */
    private static final int[] ICONS = {R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6, R.id.e7,
            R.id.e8, R.id.e9, R.id.e10, R.id.e11};

    @Test
    public void lowBitsOfChannel255ShowAlarmsAndTheErrorsDialog() {
        AppHost.loadConfig().getChannelDataById(255).update(0, 0x0C05); // bits 0, 2, 10 and 11
        MainActivity main = AppHost.startMain(true);
        ErrorPresenter presenter = main.findViewById(R.id.btnAlert);
        // Bit 11 has no icon among these eleven, so only indices 0, 2 and 10 may be visible.
        for (int i = 0; i < ICONS.length; i++)
            assertEquals(i == 0 || i == 2 || i == 10 ? View.VISIBLE : View.GONE,
                    presenter.findViewById(ICONS[i]).getVisibility());

        // The dialog opens from a click on the presenter's first child.
        presenter.getChildAt(0).performClick();
        ErrorsDialog dialog = (ErrorsDialog) ShadowDialog.getLatestDialog();
        int[] expected = {R.drawable.alarm_fluid_enable, R.drawable.alarm_air_disable, R.drawable.alarm_pressure_enable,
                R.drawable.alarm_lambda_disable, R.drawable.alarm_spaliny_1_disable, R.drawable.alarm_spaliny_2_disable,
                R.drawable.alarm_spaliny_hot_disable, R.drawable.alarm_boom_disable, R.drawable.alarm_etanol_disable,
                R.drawable.alarm_dbw_disable, R.drawable.alarm_fuel_enable};
        // Indices 0, 2 and 10 must show enable drawables and all the others disable ones.
        for (int i = 0; i < ICONS.length; i++)
            assertEquals(expected[i], shadowOf(((ImageView) dialog.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
