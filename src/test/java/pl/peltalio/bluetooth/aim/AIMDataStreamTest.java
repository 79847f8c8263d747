/*
 * Follows data from the socket to channel values to the screen. An Ecu writes frames into the
 * socket, and each check polls through AppHost.waitFor until a channel's last value matches, so
 * main-thread updates get to run. It also checks that leaving the dashboard ends the stream thread
 * without a new connection. Finally it checks that stray bytes and frames with a wrong checksum
 * are dropped while later frames still arrive.
 */
package pl.peltalio.bluetooth.aim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import pl.peltalio.AppHost;
import pl.peltalio.Ecu;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.ui.gagues.GagueUI;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AIMDataStreamTest {

    private BluetoothDevice device;
    private ChannelManager channels;

    @Before
    public void pairAndLoad() {
        device = AppHost.pair("EMU Black", "00:11:22:33:44:55");
        // Loaded before connecting, so the app's channel manager already holds the bundled
        // channels that the frames refer to.
        channels = AppHost.loadConfig();
    }

    private boolean arrives(int channel, int value) {
        ChannelData data = channels.getChannelDataById(channel);
        // The ChannelData is looked up once and then polled for up to three seconds.
        return AppHost.waitFor(() -> data.getLastVal() == value, 3000);
    }

    private static byte[] join(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    @Test
    public void framesFromTheEcuReachChannelsAndGauges() throws Exception {
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            MainActivity main = AppHost.connect(device);
            ecu.send(Ecu.frame(1, 1234));

            assertTrue(arrives(1, 1234));
            GagueUI rpm = AppHost.onScreen(main, GagueUI.class).get(0);
            assertEquals(1, rpm.getChannelData().getDescription().getChannelID());
            // Draws only this gauge, showing the value reached the screen and not just the
            // channel.
            assertTrue(new AppHost.TextCanvas(rpm).texts.contains("1234"));
        }
    }

    @Test
    public void leavingTheDashboardEndsTheStreamWithoutReconnecting() throws Exception {
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            MainActivity main = AppHost.connect(device);
            // Undoes connect's refusal, so a reconnect attempt would now succeed. The stream
            // thread must still end and isConnected must be false, which shows the app does not
            // try again.
            shadowOf(device).setShouldThrowSecurityExceptions(false);
            // Taken before destroy, so the join below waits on the very thread that ran the
            // session.
            Thread stream = ReflectionHelpers.getField(AppHost.aim(), "dataStreamThread");

            AppHost.destroy(main);
            stream.join(3000);
            assertFalse(stream.isAlive());
            assertFalse(AppHost.aim().isConnected());
        }
    }

    @Test
    public void badFramesAreDroppedAndValuesAreSigned() throws Exception {
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            AppHost.connect(device);
            // A stray 0x55 byte comes before the frame, so the reader must skip it and find the
            // frame. -2 travels as FF FE and must come back as -2, so the two value bytes are read
            // as a signed 16-bit number.
            ecu.send(join(new byte[] {0x55}, Ecu.frame(5, -2)));
            assertTrue(arrives(5, -2));

            byte[] badChecksum = Ecu.frame(11, 100);
            // Raising the checksum by one makes this frame invalid. The good frame for channel 21
            // right after it shows the stream recovers, and channel 11 keeps its starting value of
            // 0.
            badChecksum[4]++;
            ecu.send(join(badChecksum, Ecu.frame(21, 80)));
            assertTrue(arrives(21, 80));
            assertEquals(0, channels.getChannelDataById(11).getLastVal());
        }
    }
}
