/*
 * Checks that UserConfig keeps a desktop's layout and a slot's gauge settings across a new
 * instance, setting them through the dashboard's own dialogs. A fresh UserConfig built from the
 * application context stands in for the restarted app. It also checks that desktops and slots
 * never saved return fixed defaults.
 */
package pl.peltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import pl.peltalio.UserConfig.GagueType;
import pl.peltalio.UserConfig.LayoutSetup;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;
import pl.peltalio.ui.gagues.GagueUI;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UserConfigTest {

    @Test
    public void layoutAndSlotsSurviveARestart() throws Exception {
        BluetoothDevice device = AppHost.pair("EMU Black", "00:11:22:33:44:55");
        AppHost.loadConfig();
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            MainActivity main = AppHost.connect(device);
            // Opens the settings dialog, picks the two-small-one-big layout and accepts it. settle
            // then lets the pager draw the new layout.
            main.findViewById(R.id.btnConfig).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.settings2S1B).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.settingsAccept).performClick();
            AppHost.settle(main);

            // The assertions below read slot 1 of desktop 0, so in this layout the first gauge on
            // screen is the slot with index 1.
            GagueUI slot2 = AppHost.onScreen(main, GagueUI.class).get(0);
            slot2.performLongClick();
            Dialog setup = ShadowDialog.getLatestDialog();
            ListView channels = setup.findViewById(R.id.inputsList);
            // Picks row 4 of the channel list. The restarted config must then hold channel 22, so
            // in the bundled config loaded above, that row is channel 22.
            channels.performItemClick(channels.getAdapter().getView(4, null, channels), 4, 0);
            // The axis button is the choice that must come back as the CHART gauge type.
            setup.findViewById(R.id.btnAxis).performClick();
            ((EditText) setup.findViewById(R.id.alertValue)).setText("8");
            ((EditText) setup.findViewById(R.id.maxValue)).setText("10");
            setup.findViewById(R.id.dialogOK).performClick();

            // Destroyed inside the try, so the session ends before Ecu.close waits for the app's
            // stream thread.
            AppHost.destroy(main);
        }
        UserConfig restarted = new UserConfig(AppHost.app());
        assertSame(LayoutSetup.TWO_SMALL_ONE_BIG, restarted.getLayoutSetup(0));
        assertEquals(22, restarted.getSlotGagueChannel(0, 1));
        assertSame(GagueType.CHART, restarted.getSlotGagueType(0, 1));
        assertEquals(8f, restarted.getSlotGagueAlert(0, 1), 0f);
        assertEquals(10f, restarted.getSlotGagueMax(0, 1), 0f);
    }

    @Test
    public void neverSavedSlotsGetDefaults() {
        // Nothing was saved in this test, and Robolectric starts each test with fresh preferences,
        // so every value here is a default.
        UserConfig config = new UserConfig(AppHost.app());
        assertSame(LayoutSetup.SIX_SMALL, config.getLayoutSetup(3));
        assertSame(LayoutSetup.ONE_BIG_TWO_SMALL, config.getLayoutSetup(4));
        assertSame(LayoutSetup.TWO_SMALL_ONE_BIG, config.getLayoutSetup(5));
        // Default channel ids of desktop index 2, in slot order 0 to 5.
        int[] desktop3 = {21, 22, 24, 11, 1, 5};
        for (int slot = 0; slot < 6; slot++) {
            assertEquals(desktop3[slot], config.getSlotGagueChannel(2, slot));
            assertSame(GagueType.TEXTDISPLAY, config.getSlotGagueType(2, slot));
            assertEquals(999999f, config.getSlotGagueAlert(2, slot), 0f);
            assertEquals(999999f, config.getSlotGagueMax(2, slot), 0f);
        }
    }
}
