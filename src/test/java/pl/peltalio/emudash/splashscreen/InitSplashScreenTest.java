/*
 * Tests the splash screen's start-up: it asks for Bluetooth to be enabled, loads the channel
 * config, then starts BTConnectActivity and finishes itself. The bundled config gives 256
 * channels, while an emucfg.xml in Downloads replaces it entirely. The splash moves on when
 * Bluetooth turns on or when the enable request is cancelled. If Bluetooth was already on, the
 * splash turns it off, turns it back on once it reports off, and continues when it reports on
 * again.
 */
package pl.peltalio.emudash.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import pl.peltalio.AppHost;
import pl.peltalio.bluetooth.config.BTConnectActivity;
import pl.peltalio.channels.ChannelManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class InitSplashScreenTest {

    /**
     * Waits up to 6000 ms for the next started activity; it must be the connect screen, and the
     * splash must be finishing.
     */
    private static void assertOpensConnectScreen(Activity splash) {
        Intent next = AppHost.nextStarted(6000);
        assertEquals(BTConnectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bluetoothOnLoadsBundledConfigThenOpensConnectScreen() {
        Activity splash = AppHost.start(AppHost.launcherIntent());
        // The first activity started is the system request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, AppHost.nextStarted(1000).getAction());

        // Reporting the adapter as on is what lets the splash load the config and go on.
        AppHost.bluetoothStateChanged(BluetoothAdapter.STATE_ON);

        assertOpensConnectScreen(splash);
        ChannelManager channels = AppHost.aim().getChannelManager();
        assertEquals("RPM", channels.getChannelDescById(1).getChannelName());
        assertEquals(256, channels.getChannels().length);
    }

    @Test
    public void userConfigInDownloadsReplacesBundledOne() throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        try (FileWriter writer = new FileWriter(new File(downloads, "emucfg.xml"))) {
            writer.write("<cfg><symbol channel='3' name='Boost' unit='kPa'/></cfg>");
        }
        Activity splash = AppHost.start(AppHost.launcherIntent());
        // Takes the enable request off the queue, so the next activity started is the connect
        // screen.
        AppHost.nextStarted(1000);
        AppHost.bluetoothStateChanged(BluetoothAdapter.STATE_ON);

        assertOpensConnectScreen(splash);
        ChannelManager channels = AppHost.aim().getChannelManager();
        // Only the one symbol in the file is listed; none of the bundled channels remain.
        assertEquals(1, channels.getChannelDescriptionList().size());
        assertEquals("Boost", channels.getChannelDescById(3).getChannelName());
    }

    @Test
    public void cancelledEnableRequestStillLoadsAndMovesOn() {
        Activity splash = AppHost.start(AppHost.launcherIntent());
        Intent request = AppHost.nextStarted(1000);

        // Cancelling the enable request must still lead to the config load and the connect screen.
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertOpensConnectScreen(splash);
        assertEquals(256, AppHost.aim().getChannelManager().getChannels().length);
    }

    @Test
    public void bluetoothThatWasOnIsTurnedOffAndOnAgain() {
        AppHost.bluetoothStateChanged(BluetoothAdapter.STATE_ON);
        Activity splash = AppHost.start(AppHost.launcherIntent());
        // Bluetooth was on before the splash started, so the splash has turned the adapter off.
        assertFalse(AppHost.adapter().isEnabled());

        AppHost.bluetoothStateChanged(BluetoothAdapter.STATE_OFF);
        // The off broadcast makes the splash enable the adapter again.
        assertTrue(AppHost.adapter().isEnabled());

        AppHost.bluetoothStateChanged(BluetoothAdapter.STATE_ON);
        assertOpensConnectScreen(splash);
    }
}
