/*
 * Drives the dashboard's desktop pager under Robolectric: moving among six desktops with buttons,
 * arrows and a page change, building each desktop's gauges from the SlotSettings preferences, and
 * editing a gauge through the long-press InputDialog. Tests that change slots write the
 * preferences before startMain, because they expect the layout to be read from them when the
 * activity starts. The @Before step pairs a device and loads the channel config before any
 * activity exists. Helpers read state back through views: the pager item, the desktop title,
 * button backgrounds and which row of the channel list is ticked. The last test writes its own
 * config to Downloads and feeds a frame through an Ecu on the device's socket.
 */
package pl.peltalio.emudash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import pl.peltalio.AppHost;
import pl.peltalio.Ecu;
import pl.peltalio.UserConfig;
import pl.peltalio.ui.dialogs.InputDialog;
import pl.peltalio.ui.gagues.AxisDisplayViewSmall;
import pl.peltalio.ui.gagues.GagueUI;
import pl.peltalio.ui.gagues.RoundDisplayViewBig;
import pl.peltalio.ui.gagues.RoundDisplayViewSmall;
import pl.peltalio.ui.gagues.TextDisplayView;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GridLayoutManagerTest {

    /**
     * Set by each test through startMain or launch; every helper below reads views from it, so
     * none may run before that.
     */
    private MainActivity main;
    private BluetoothDevice device;

    @Before
    public void pairAndLoad() {
        device = AppHost.pair("EMU Black", "00:11:22:33:44:55");
        AppHost.loadConfig();
    }

    /**
     * Settling after the click lets the pager, title and gauges catch up before the next assertion
     * reads them.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        AppHost.settle(main);
    }

    /**
     * Desktop numbers are 1-based while pager items are 0-based, so desktop 4 is item 3. Only the
     * current desktop's button may use the blue active drawable; every other one must be a plain
     * black ColorDrawable, and the cast fails if it is not.
     */
    private void assertDesktop(int number) {
        assertEquals(number - 1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("DESKTOP " + number, ((TextView) main.findViewById(R.id.desktopName)).getText().toString());
        int[] buttons = {R.id.btnDesktop1, R.id.btnDesktop2, R.id.btnDesktop3, R.id.btnDesktop4, R.id.btnDesktop5, R.id.btnDesktop6};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            if (i == number - 1)
                assertEquals(R.drawable.button_desktop_blue_active, shadowOf(button.getBackground()).getCreatedFromResId());
            else
                assertEquals(Color.BLACK, ((ColorDrawable) button.getBackground()).getColor());
        }
    }

    /**
     * Tests index this list by position, which for small layouts matches the slot order.
     */
    private List<GagueUI> gauges() {
        return AppHost.onScreen(main, GagueUI.class);
    }

    @Test
    public void buttonsArrowsAndSwipesMoveBetweenSixDesktops() {
        main = AppHost.startMain(true);
        assertEquals(6, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertDesktop(1);
        // Prev on the first desktop must stay on desktop 1 and not wrap to 6.
        click(R.id.btnNaviPrev);
        assertDesktop(1);
        click(R.id.btnDesktop4);
        assertDesktop(4);
        // From desktop 4 two presses reach 6; the third checks that Next on the last desktop does
        // not wrap.
        click(R.id.btnNaviNext);
        click(R.id.btnNaviNext);
        click(R.id.btnNaviNext);
        assertDesktop(6);
        click(R.id.btnNaviPrev);
        assertDesktop(5);

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Setting the pager item directly plays the part of a swipe; item 1 is desktop 2, and
        // idling lets the title and buttons follow the page change.
        AppHost.idle();
        assertDesktop(2);
    }

    @Test
    public void eachDesktopIsBuiltFromItsLayoutWithTheConfiguredGauges() {
        // Preference keys count desktop and slot from 1, so these set slot 1 of desktop 5 to a
        // clock and slot 2 to a chart.
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putInt("layout_5_slot_1type", UserConfig.GagueType.CLOCK.getVal())
                .putInt("layout_5_slot_2type", UserConfig.GagueType.CHART.getVal()).commit();
        main = AppHost.startMain(true);
        assertEquals(6, gauges().size());

        click(R.id.btnDesktop5);
        List<GagueUI> five = gauges();
        // Desktop 5 holds one big gauge and two small ones; the big clock must be twice the small
        // chart's width, give or take 2 pixels.
        assertEquals(3, five.size());
        assertTrue(five.get(0) instanceof RoundDisplayViewBig);
        assertTrue(five.get(1) instanceof AxisDisplayViewSmall);
        assertTrue(five.get(2) instanceof TextDisplayView);
        assertEquals(2 * five.get(1).getWidth(), five.get(0).getWidth(), 2);
        // Only the slot type was stored, yet the big gauge must still show channel 24.
        assertEquals(24, five.get(0).getChannelData().getDescription().getChannelID());

        click(R.id.btnDesktop6);
        List<GagueUI> six = gauges();
        assertEquals(3, six.size());
        // On desktop 6 the big gauge is the third view found but reports slot 0, and it must lie
        // to the right of the first small gauge with twice its width.
        assertEquals(0, six.get(2).getSlotNum());
        Rect small = new Rect(), big = new Rect();
        six.get(0).getGlobalVisibleRect(small);
        six.get(2).getGlobalVisibleRect(big);
        assertTrue(big.left >= small.right);
        assertEquals(2 * six.get(0).getWidth(), six.get(2).getWidth(), 2);
    }

    @Test
    public void unknownOrNegativeChannelLeavesGaugeUnattached() {
        // Channel 99 is absent from the loaded config and -1 is negative; both slots must come up
        // with no channel data.
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putInt("layout_1_slot_1_channel", 99).putInt("layout_1_slot_2_channel", -1).commit();
        main = AppHost.startMain(true);
        List<GagueUI> gauges = gauges();
        assertEquals(null, gauges.get(0).getChannelData());
        assertEquals(null, gauges.get(1).getChannelData());
        // Drawing an unattached gauge must finish without throwing.
        new AppHost.TextCanvas(gauges.get(0));
    }

    /**
     * Fails if the long press is not handled, then takes the dialog Robolectric saw shown last as
     * the gauge's InputDialog.
     */
    private InputDialog longPress(GagueUI gauge) {
        assertTrue(gauge.performLongClick());
        return (InputDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The resource a dialog image was created from tells whether a type button is in its enabled
     * or disabled state.
     */
    private static int imageOf(InputDialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The one row whose box is ticked, or -1 when none is. */
    private static int markedRow(ListView channels) {
        int marked = -1;
        // Each row is built fresh with a null convert view. Every row must show one of the two
        // checkbox drawables, and a second ticked row fails the assertion, so the result is
        // unique.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            View row = channels.getAdapter().getView(i, null, channels);
            int box = shadowOf(((ImageView) row.findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId();
            if (box == R.drawable.checkbox_enable_blue) {
                assertEquals(-1, marked);
                marked = i;
            } else
                assertEquals(R.drawable.checkbox_disable_blue, box);
        }
        return marked;
    }

    @Test
    public void longPressSetsUpTheGaugeOfItsSlot() {
        main = AppHost.startMain(true);
        // Slot 2 of desktop 1 starts as a text gauge; of the seven channels listed, its current
        // one is row 1.
        InputDialog dialog = longPress(gauges().get(1));
        ListView channels = dialog.findViewById(R.id.inputsList);
        assertEquals(7, channels.getAdapter().getCount());
        assertEquals(1, markedRow(channels));
        assertEquals(R.drawable.type_digital_number_enable, imageOf(dialog, R.id.btnText));
        assertEquals(R.drawable.type_digital_disable, imageOf(dialog, R.id.btnRound));

        // Row 3 and the round type are chosen, but "-" is not a number, so OK must keep the dialog
        // open and leave the gauge as text.
        channels.performItemClick(channels.getAdapter().getView(3, null, channels), 3, 0);
        dialog.findViewById(R.id.btnRound).performClick();
        ((EditText) dialog.findViewById(R.id.alertValue)).setText("-");
        dialog.findViewById(R.id.dialogOK).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(gauges().get(1) instanceof TextDisplayView);
        ((EditText) dialog.findViewById(R.id.alertValue)).setText("50");
        dialog.findViewById(R.id.dialogOK).performClick();
        AppHost.idle();

        assertFalse(dialog.isShowing());
        GagueUI gauge = gauges().get(1);
        assertTrue(gauge instanceof RoundDisplayViewSmall);
        assertEquals(21, gauge.getChannelData().getDescription().getChannelID());
        // UserConfig counts desktop and slot from 0, so (0, 1) is desktop 1, slot 2. The round
        // button is stored as CLOCK, and with no max typed the stored max is 999999.
        UserConfig config = GridLayoutManager.userConfig;
        assertEquals(21, config.getSlotGagueChannel(0, 1));
        assertSame(UserConfig.GagueType.CLOCK, config.getSlotGagueType(0, 1));
        assertEquals(50f, config.getSlotGagueAlert(0, 1), 0f);
        assertEquals(999999f, config.getSlotGagueMax(0, 1), 0f);

        // Reopening must show the alert as the float text "50.0", an empty max field and the round
        // type lit; choosing the axis type and then cancelling must change neither the stored type
        // nor the gauge.
        dialog = longPress(gauge);
        assertEquals("50.0", ((EditText) dialog.findViewById(R.id.alertValue)).getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.maxValue)).getText().toString());
        assertEquals(R.drawable.type_digital_enable, imageOf(dialog, R.id.btnRound));
        dialog.findViewById(R.id.btnAxis).performClick();
        dialog.findViewById(R.id.dialogCancel).performClick();
        AppHost.idle();

        assertFalse(dialog.isShowing());
        assertSame(UserConfig.GagueType.CLOCK, config.getSlotGagueType(0, 1));
        assertTrue(gauges().get(1) instanceof RoundDisplayViewSmall);
    }

    @Test
    public void longPressOnGaugeWhoseChannelTheConfigLacksOffersTheConfigsChannels() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The three symbols in this file replace the loaded channels, so the list offers exactly
        // these three, in file order.
        try (FileWriter writer = new FileWriter(new File(downloads, "emucfg.xml"))) {
            writer.write("<cfg><symbol channel='1' name='RPM' unit='rpm'/><symbol channel='5' name='MAP' unit='kPa'/>"
                    + "<symbol channel='30' name='Oil temp' unit='C'/></cfg>");
        }
        // try-with-resources closes the Ecu even when an assertion fails.
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            main = AppHost.launch(device);
            GagueUI gauge = gauges().get(3);
            // The stored channel of slot 4 is not among the three, so this gauge starts unattached
            // and no row is ticked.
            assertEquals(null, gauge.getChannelData());

            InputDialog dialog = longPress(gauge);
            ListView channels = dialog.findViewById(R.id.inputsList);
            assertEquals(3, channels.getAdapter().getCount());
            assertEquals(-1, markedRow(channels));
            // Row 1 is channel 5, the second symbol in the file.
            channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 0);
            dialog.findViewById(R.id.dialogOK).performClick();
            AppHost.idle();

            // A frame carrying 87 on channel 5 must show up as text on this gauge within 3000 ms.
            ecu.send(Ecu.frame(5, 87));
            assertTrue(AppHost.waitFor(() -> new AppHost.TextCanvas(gauges().get(3)).texts.contains("87"), 3000));
            // The reopened dialog must now tick row 1, the channel just chosen.
            assertEquals(1, markedRow(longPress(gauge).findViewById(R.id.inputsList)));
        }
    }
}
