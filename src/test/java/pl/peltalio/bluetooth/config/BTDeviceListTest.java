/*
 * Exercises the device picker. Paired devices are listed by name. A scan shows its status and adds
 * each found device once, after the paired ones. Picking a row saves that device and opens the
 * connection screen. The demo button opens the dashboard in demo mode, where the gauges show the
 * bundled channels and a channel update is not taken as a value.
 */
package pl.peltalio.bluetooth.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import pl.peltalio.AppHost;
import pl.peltalio.ui.gagues.GagueUI;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BTDeviceListTest {

    private static String[] rows(Activity list) {
        List<String> texts = AppHost.texts(list);
        // Drops the first two texts and the last one, which are not device rows. What remains is
        // name and address pairs in row order.
        return texts.subList(2, texts.size() - 1).toArray(new String[0]);
    }

    private static void broadcast(Intent intent) {
        AppHost.app().sendBroadcast(intent);
        // Idling after each broadcast lets the receiver run before the next step.
        AppHost.idle();
    }

    @Test
    public void listsPairedByNameScansAndSavesThePickedDevice() throws InterruptedException {
        // Hash order puts Alpha's address first, so only a sort by name lists Alpha first.
        AppHost.pair("Zeta", "00:11:22:33:44:01");
        AppHost.pair("Alpha", "00:11:22:33:44:02");
        Activity list = AppHost.start(new Intent(AppHost.app(), BTDeviceList.class));
        assertArrayEquals(new String[] {"Alpha", "00:11:22:33:44:02", "Zeta", "00:11:22:33:44:01"}, rows(list));

        list.findViewById(R.id.button_scan).performClick();
        // The scan button must start discovery on the adapter. The discovery-started broadcast is
        // then sent directly to drive the status text.
        assertTrue(AppHost.adapter().isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        TextView status = list.findViewById(R.id.bt_connections_status);
        assertTrue(status.isShown());
        assertEquals(list.getString(R.string.bt_scanning), status.getText().toString());

        Thread.sleep(5); // a scan takes its time: found devices come after the paired ones
        BluetoothDevice ecu = AppHost.device("ECU", "00:11:22:33:44:03");
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ecu));
        // ACTION_FOUND arrives twice for the same device, yet it must be listed only once.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ecu));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // DISCOVERY_FINISHED must bring the device list back into view.
        assertTrue(list.findViewById(R.id.bt_device_list).isShown());
        assertArrayEquals(new String[] {"Alpha", "00:11:22:33:44:02", "Zeta", "00:11:22:33:44:01",
                "ECU", "00:11:22:33:44:03"}, rows(list));

        ListView devices = list.findViewById(R.id.bt_device_list);
        // Row 2 is the found device: rows() yields a name and an address per row, so the two
        // paired devices take rows 0 and 1.
        devices.performItemClick(devices.getAdapter().getView(2, null, devices), 2, 0);
        // The picked device is saved as a name and address pair.
        assertArrayEquals(new String[] {"ECU", "00:11:22:33:44:03"}, AppHost.aim().loadUserDevice(AppHost.app()));
        assertEquals(BTConnectActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void demoOpensDashboardWithoutLiveData() {
        Activity list = AppHost.start(new Intent(AppHost.app(), BTDeviceList.class));
        list.findViewById(R.id.demo).performClick();
        Intent next = AppHost.nextStarted(1000);
        assertTrue(next.getBooleanExtra("DEMO", false));
        assertTrue(list.isFinishing());

        // Loaded before the dashboard starts, so its gauges have channels to show.
        ChannelManager channels = AppHost.loadConfig();
        MainActivity main = AppHost.start(next);
        assertTrue(main.findViewById(R.id.demo).isShown());
        List<Integer> shown = new ArrayList<Integer>();
        for (GagueUI gauge : AppHost.onScreen(main, GagueUI.class))
            shown.add(gauge.getChannelData().getDescription().getChannelID());
        // Channel ids of the gauges on screen, in layout order.
        assertEquals(Arrays.asList(1, 5, 21, 22, 24, 11), shown);

        ImageView record = main.findViewById(R.id.btnSaveStream);
        record.performClick();
        // After the press the button still shows ic_record. The update to channel 1 that follows
        // is ignored, so its last value stays 0.
        assertEquals(R.drawable.ic_record, shadowOf(record.getDrawable()).getCreatedFromResId());
        channels.onUpdateChannel(1, 0, 1234);
        AppHost.idle();
        assertEquals(0, channels.getChannelDataById(1).getLastVal());
    }
}
