/*
 * Tests recording of the live ECU stream on the main dashboard. The record helper starts recording
 * and waits until the sent frame is stored in Realm as a StreamRow. Pressing the button again
 * writes the stored rows to a file named "EMULog_" plus the start time and empties the table. When
 * the file cannot be written, a toast says so and the rows are kept.
 */
package pl.peltalio.emudash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import pl.peltalio.AppHost;
import pl.peltalio.Ecu;
import pl.peltalio.db.StreamRow;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    /**
     * Compares byte contents with Arrays.equals rather than array references.
     */
    private static boolean holds(RealmResults<StreamRow> rows, byte[] frame) {
        for (int i = 0; i < rows.size(); i++)
            if (Arrays.equals(frame, rows.get(i).getStreamRow())) return true;
        return false;
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private BluetoothDevice device;

    @Before
    public void pairAndLoad() {
        device = AppHost.pair("EMU Black", "00:11:22:33:44:55");
        AppHost.loadConfig();
    }

    /** Starts recording on the live dashboard and has the ECU send a frame until it is stored. */
    private static void record(MainActivity main, Ecu ecu, byte[] frame) {
        // The button's drawable changes to ic_recording the moment recording starts.
        ImageView record = main.findViewById(R.id.btnSaveStream);
        record.performClick();
        assertEquals(R.drawable.ic_recording, image(record));
        ecu.send(frame);
        // Gives the frame up to 3000 ms to arrive and be stored; the test fails here if it never
        // does.
        assertTrue(AppHost.waitFor(() -> holds(Realm.getInstance(main).allObjects(StreamRow.class), frame), 3000));
    }

    @Test
    public void recordingWritesTheStoredFramesToATimestampedLog() throws Exception {
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            MainActivity main = AppHost.connect(device);
            ImageView record = main.findViewById(R.id.btnSaveStream);
            // The file name has only whole seconds, so the start is rounded down to a second:
            // 12345678 ms becomes 12345000, and a log started in that same second is not judged
            // early.
            long start = System.currentTimeMillis() / 1000 * 1000;
            record(main, ecu, Ecu.frame(1, 1234));
            RealmResults<StreamRow> rows = Realm.getInstance(main).allObjects(StreamRow.class);
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            // Concatenates the stored rows in query order; the log must equal these bytes exactly.
            for (int i = 0; i < rows.size(); i++) stored.write(rows.get(i).getStreamRow());

            record.performClick();
            long end = System.currentTimeMillis();
            assertEquals(R.drawable.ic_record, image(record));
            File[] logs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("EMULog_"));
            assertEquals(1, logs.length);
            // substring(7) drops the seven characters of "EMULog_", leaving the yyyyMMdd_HHmmss
            // stamp to parse.
            long started = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(logs[0].getName().substring(7)).getTime();
            assertTrue(started >= start && started <= end);
            assertArrayEquals(stored.toByteArray(), Files.readAllBytes(logs[0].toPath()));
            // Writing the log empties the StreamRow table.
            assertEquals(0, Realm.getInstance(main).allObjects(StreamRow.class).size());
        }
    }

    @Test
    public void aLogThatCannotBeWrittenKeepsTheRecordingAndSaysSo() throws Exception {
        try (Ecu ecu = new Ecu(AppHost.connectionSocket(device))) {
            MainActivity main = AppHost.connect(device);
            byte[] frame = Ecu.frame(1, 1234);
            record(main, ecu, frame);
            File storage = Environment.getExternalStorageDirectory();
            // Moves the storage directory away and puts a plain file at its path, so no log can be
            // created inside it.
            assertTrue(storage.renameTo(new File(storage.getPath() + ".removed")) && storage.createNewFile());

            ImageView record = main.findViewById(R.id.btnSaveStream);
            record.performClick();
            // The button still returns to ic_record, so recording stops even though the save
            // failed.
            assertEquals(R.drawable.ic_record, image(record));
            assertEquals(main.getString(R.string.stream_save_failed), ShadowToast.getTextOfLatestToast());
            // The frame is still in Realm, so the recording survives the failed save.
            assertTrue(holds(Realm.getInstance(main).allObjects(StreamRow.class), frame));
        }
    }
}
