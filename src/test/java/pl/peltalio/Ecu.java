/*
 * Writes bytes into the input side of a Robolectric socket, so what the app reads from the socket
 * is exactly what this class sends. A daemon thread sends the keep-alive frame every 20 ms while
 * the socket is connected, and only sleeps while it is not. send is synchronized, so a caller's
 * frames and keep-alive frames are never interleaved mid-frame. close must run before the next
 * test, as try-with-resources does.
 */
package pl.peltalio;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the ECU at the far end of the Bluetooth link: writes AIM frames into the socket that the
 * app reads, and while the app is connected keeps the link busy with a frame of channel 0, which
 * no config defines, as a streaming ECU does.
 */
public final class Ecu implements AutoCloseable {

    /**
     * frame(0, 0) gives 00 A3 00 00 A3; the checksum is just the marker byte.
     */
    private static final byte[] KEEP_ALIVE = frame(0, 0);

    private final OutputStream out;
    private final Thread thread;
    private volatile boolean running = true;

    public Ecu(BluetoothSocket socket) {
        out = shadowOf(socket).getInputStreamFeeder();
        thread = new Thread(() -> {
            // Bytes flow only while the app holds the link, as on a real one.
            while (running && (!socket.isConnected() || send(KEEP_ALIVE))) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** A frame: channel id, 0xA3, value high byte, low byte, low 8 bits of the sum of the four. */
    public static byte[] frame(int id, int value) {
        byte[] frame = {(byte) id, (byte) 0xA3, (byte) (value >> 8), (byte) value, 0};
        // Bytes are signed in Java, so the sum is taken as an int and then truncated. For frame(1,
        // 1234): 1234 is 0x04D2, giving 01 A3 04 D2, and 0x01+0xA3+0x04+0xD2 = 0x17A is stored as
        // 0x7A. A negative value such as -2 becomes FF FE.
        frame[4] = (byte) (frame[0] + frame[1] + frame[2] + frame[3]);
        return frame;
    }

    /** Writes the bytes as they come; false once the app has closed the link. */
    public synchronized boolean send(byte[] bytes) {
        try {
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stops streaming and waits until the app's stream thread has ended its session and its
     * refused reconnect, so that it reads no later test's socket.
     */
    @Override
    public void close() throws InterruptedException {
        running = false;
        // Joining the feeder thread first means no keep-alive is written after close returns. The
        // app's stream thread then gets up to five seconds; the wait is skipped when the connector
        // never started one.
        thread.join();
        Thread stream = ReflectionHelpers.getField(AppHost.aim(), "dataStreamThread");
        if (stream != null) stream.join(5000);
    }
}
