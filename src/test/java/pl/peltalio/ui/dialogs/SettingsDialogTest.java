/*
 * Tests the settings dialog opened from the dashboard's config button. Accepting stores the accent
 * colour, the unit system and desktop 1's layout, and the dashboard rebuilds from them; cancelling
 * stores nothing. Disconnect forgets the saved device, exits the process and relaunches the splash
 * screen. Each test loads the config and starts the main activity first. The disconnect test
 * installs a SecurityManager that turns System.exit into an exception, so the test can check what
 * was done before the exit.
 */
package pl.peltalio.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.peltalio.AppHost;
import pl.peltalio.UserConfig;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;
import pl.peltalio.emudash.splashscreen.InitSplashScreen;
import pl.peltalio.ui.gagues.GagueUI;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    private MainActivity main;

    @Before
    public void openDashboard() {
        AppHost.loadConfig();
        main = AppHost.startMain(true);
    }

    /**
     * Clicks the config button and takes the last dialog shown as the SettingsDialog.
     */
    private SettingsDialog openSettings() {
        main.findViewById(R.id.btnConfig).performClick();
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The checkbox of a text option is its left compound drawable, index 0 of
     * getCompoundDrawables.
     */
    private static int leftImage(SettingsDialog dialog, int id) {
        return shadowOf(((TextView) dialog.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static int image(SettingsDialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void acceptStoresColourUnitsAndDesktopLayout() {
        SettingsDialog dialog = openSettings();
        // The defaults are blue accent, EU units and the settings6S layout.
        assertEquals(R.drawable.checkbox_enable_blue, leftImage(dialog, R.id.settingsBlue));
        assertEquals(R.drawable.checkbox_enable_blue, leftImage(dialog, R.id.settingsEU));
        assertEquals(R.drawable.checkbox_disable_blue, leftImage(dialog, R.id.settingsUSA));
        assertEquals(R.drawable.type_6_active_blue, image(dialog, R.id.settings6S));

        dialog.findViewById(R.id.settingsOrange).performClick();
        dialog.findViewById(R.id.settingsUSA).performClick();
        // Choosing orange restyles the dialog at once: the chosen layout shows its orange active
        // image and settings6S turns to disabled, all before accept.
        dialog.findViewById(R.id.settings1B2S).performClick();
        assertEquals(R.drawable.type_big1_active_orange, image(dialog, R.id.settings1B2S));
        assertEquals(R.drawable.type_6_disable, image(dialog, R.id.settings6S));
        dialog.findViewById(R.id.settingsAccept).performClick();
        AppHost.settle(main);

        assertFalse(dialog.isShowing());
        // Accept stores accent 1 for orange and unit 1 for USA; desktop 1 is rebuilt with the
        // three gauges of settings1B2S, and its button takes the orange active background.
        assertEquals(1, UserConfig.getAccentColorNum(main));
        assertEquals(1, UserConfig.getUnit(main));
        assertEquals(3, AppHost.onScreen(main, GagueUI.class).size());
        assertEquals(R.drawable.button_desktop_orange_active,
                shadowOf(main.findViewById(R.id.btnDesktop1).getBackground()).getCreatedFromResId());

        // Reopening shows the saved choices with orange checkboxes.
        dialog = openSettings();
        assertEquals(R.drawable.checkbox_enable_orange, leftImage(dialog, R.id.settingsOrange));
        assertEquals(R.drawable.checkbox_enable_orange, leftImage(dialog, R.id.settingsUSA));
        assertEquals(R.drawable.type_big1_active_orange, image(dialog, R.id.settings1B2S));
    }

    @Test
    public void cancelStoresNothing() {
        SettingsDialog dialog = openSettings();
        dialog.findViewById(R.id.settingsOrange).performClick();
        dialog.findViewById(R.id.settingsUSA).performClick();
        dialog.findViewById(R.id.settings2S1B).performClick();
        // Cancel must leave accent and unit at 0, desktop 1 with six gauges, and no layout_1 key
        // in SlotSettings.
        dialog.findViewById(R.id.settingsCancel).performClick();
        AppHost.settle(main);

        assertFalse(dialog.isShowing());
        assertEquals(0, UserConfig.getAccentColorNum(main));
        assertEquals(0, UserConfig.getUnit(main));
        assertEquals(6, AppHost.onScreen(main, GagueUI.class).size());
        assertFalse(main.getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).contains("layout_1"));
    }

    /** Stops the System.exit that follows a disconnect, so the test's JVM lives on. */
    private static final class NoExit extends SecurityManager {
        /**
         * Allowing every permission keeps the rest of the test running as if no manager were
         * installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void disconnectForgetsTheDeviceAndRestartsTheApp() {
        AppHost.aim().saveUserDeviceInfo(main, "EMU Black", "00:11:22:33:44:55");
        SettingsDialog dialog = openSettings();
        // The old manager is put back in finally, so later tests see System.exit as normal.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            dialog.findViewById(R.id.settingsDisconnect).performClick();
            // Reaching this line means the click returned without calling System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The saved device must be gone once the exit is blocked.
        assertNull(AppHost.aim().loadUserDevice(main));
        // The splash screen must be started again with FLAG_ACTIVITY_CLEAR_TOP set, and the
        // dashboard must be finishing.
        Intent relaunch = AppHost.nextStarted(1000);
        assertEquals(InitSplashScreen.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }
}
