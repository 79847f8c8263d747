/*
 * Covers the outcomes of the connection screen. A saved, paired device with a streaming Ecu is
 * connected, and the live dashboard opens. A missing saved device, a saved device no longer
 * paired, a failed connect, or a device that gives no socket all end on the device list. It also
 * checks that rotation keeps the same activity and that leaving mid-connection starts no further
 * screen. Each outcome is read from the next intent the app starts and from whether the connection
 * screen is finishing.
 */
package pl.peltalio.bluetooth.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import pl.peltalio.AppHost;
import pl.peltalio.Ecu;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BTConnectActivityTest {

    private BluetoothDevice device;

    @Before
    public void pairDevice() {
        device = AppHost.pair("EMU Black", "00:11:22:33:44:55");
    }

    private Activity startConnecting() {
        return AppHost.start(new Intent(AppHost.app(), BTConnectActivity.class));
    }

    private static void assertGoesTo(Class<?> screen, Activity from) {
        // nextStarted returns null on timeout, and the chained getComponent then fails the test
        // with a NullPointerException.
        assertEquals(screen.getName(), AppHost.nextStarted(5000).getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void savedPairedDeviceIsConnectedAndDashboardOpens() throws Exception {
        BluetoothSocket socket = AppHost.connectionSocket(device);
        // Saved before the screen starts, since the screen picks the device to connect to from
        // what is saved.
        AppHost.aim().saveUserDeviceInfo(AppHost.app(), "EMU Black", "00:11:22:33:44:55");
        try (Ecu ecu = new Ecu(socket)) {
            Activity connecting = startConnecting();

            assertTrue(AppHost.waitFor(() -> AppHost.aim().isConnected(), 5000));
            // Refusing further sockets right after connecting keeps the app's stream thread from
            // opening a new link once the session ends.
            shadowOf(device).setShouldThrowSecurityExceptions(true);
            assertTrue(socket.isConnected());

            Intent next = AppHost.nextStarted(5000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The default of true makes the check fail when the extra is missing, so DEMO must be
            // present and false.
            assertFalse(next.getBooleanExtra("DEMO", true));
            assertTrue(connecting.isFinishing());
        }
    }

    @Test
    public void leavingOrRotatingWhileConnectingStartsNothingMore() throws IOException {
        BluetoothSocket socket = AppHost.connectionSocket(device);
        // The connect attempt will fail, so the screen ends on the device list rather than the
        // dashboard.
        socket.close();
        shadowOf(socket).setConnectException(new IOException("no server"));
        AppHost.aim().saveUserDeviceInfo(AppHost.app(), "EMU Black", "00:11:22:33:44:55");
        // Built directly instead of with AppHost.start, so that the controller can drive a
        // configuration change. This activity is not tracked for destroy.
        ActivityController<BTConnectActivity> rotated = Robolectric.buildActivity(BTConnectActivity.class).setup();
        Configuration landscape = new Configuration(rotated.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Activity connecting = rotated.get();
        // assertSame holds only if Robolectric keeps the same activity across the change, that is,
        // if the activity handles orientation changes itself rather than being recreated.
        assertSame(connecting, rotated.configurationChange(landscape).get());
        // The failed connect still moves the kept activity to the device list.
        assertGoesTo(BTDeviceList.class, connecting);

        Activity left = startConnecting();
        AppHost.destroy(left);
        // Any further intent, from this screen or from the rotated one above, would make this
        // check fail within three seconds.
        assertNull(AppHost.nextStarted(3000));
    }

    /** A device that Bluetooth can't open a socket to, as when it is switched off meanwhile. */
    @Implements(BluetoothDevice.class)
    public static class UnreachableDevice extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("Bluetooth is off");
        }
    }

    @Test
    @Config(shadows = UnreachableDevice.class)
    public void noSocketEndsTheStreamCleanlyAndGoesToDeviceList() throws InterruptedException {
        // Uncaught exceptions on any thread, the app's stream thread included, are collected
        // instead of ending the run. The previous handler is put back in finally.
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            AppHost.aim().saveUserDeviceInfo(AppHost.app(), "EMU Black", "00:11:22:33:44:55");
            // After the screen moves on, joining the stream thread lets any crash in it be
            // recorded before the list is checked.
            assertGoesTo(BTDeviceList.class, startConnecting());
            ((Thread) ReflectionHelpers.getField(AppHost.aim(), "dataStreamThread")).join(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list prints any collected crash in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void withNothingSavedGoesToDeviceList() {
        // Nothing has been saved yet, so there is no device to connect to.
        assertGoesTo(BTDeviceList.class, startConnecting());
    }

    @Test
    public void savedDeviceNoLongerPairedGoesToDeviceList() {
        // The saved name and address match no bonded device, so a saved choice on its own does not
        // lead to a connection.
        AppHost.aim().saveUserDeviceInfo(AppHost.app(), "Old ECU", "00:11:22:33:44:66");
        assertGoesTo(BTDeviceList.class, startConnecting());
    }

    @Test
    public void failedConnectionShowsNoServerThenDeviceList() throws IOException {
        BluetoothSocket socket = AppHost.connectionSocket(device);
        socket.close(); // Robolectric's socket throws the set exception only once closed
        shadowOf(socket).setConnectException(new IOException("no server"));
        AppHost.aim().saveUserDeviceInfo(AppHost.app(), "EMU Black", "00:11:22:33:44:55");
        Activity connecting = startConnecting();
        TextView status = connecting.findViewById(R.id.bt_connections_status);
        String noServer = connecting.getString(R.string.bt_connection_failed_noserver);

        // The no-server message must appear in the status text within five seconds, before the
        // screen moves on.
        assertTrue(AppHost.waitFor(() -> noServer.equals(status.getText().toString()), 5000));
        assertGoesTo(BTDeviceList.class, connecting);
    }
}
