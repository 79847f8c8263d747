/*
 * Connects to one Bluetooth device over RFCOMM and turns its byte stream into channel updates.
 * Bytes read into a fixed buffer are appended to a deque, so partial frames carry over between
 * reads. getData cuts five-byte frames from the deque and resynchronises one byte at a time when a
 * frame fails its checks. Each good frame is decoded into a channel id and a signed 16-bit value
 * and passed with a timestamp to the connector's ChannelManager. Between startSave and stopSave,
 * raw frames are also stored as Realm rows on the activity's main thread.
 */
package pl.peltalio.bluetooth.aim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.UUID;

import pl.peltalio.db.StreamRow;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.utils.Timer;

public class AIMDataStream implements Runnable{
    AIMConnector listener;
    private BluetoothSocket btSocket;
    private static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //Buffer setup
    private static final int BUFFER_SIZE = 128;

    private boolean isSave = false;
    /**
     * Set and cleared on the main thread while a frame is being written; while it is set, the read
     * loop skips saving frames.
     */
    private boolean isBusy = false;

    private Context context;
    private Realm realm;

    boolean terminate = false;
    private volatile boolean stopped = false;
    private byte[] buffer;
    private ArrayDeque<Byte> data;
    private byte[] pack;
    /**
     * Taken at construction, so the timestamps passed to the channel manager are milliseconds
     * since this stream was created.
     */
    private long startTime;
    private BluetoothDevice device;

    public AIMDataStream(AIMConnector connector, BluetoothDevice dev) {
        this.device = dev;
        this.listener = connector;
        startTime = System.currentTimeMillis();
        buffer = new byte[BUFFER_SIZE];
        data = new ArrayDeque<>(256);
        pack = new byte[AIMDataConfig.DATA_SIZE];
    }
    private int byteToUInt(byte val) {
        return val & 0x000000FF;
    }
    private boolean isValidDataPack(byte[] data) {
        int chkSum, dataChkSum;
        boolean result = false;
        // This checks only that there are at least five bytes and that byte 1 is 0xA3.
        if (data.length >= AIMDataConfig.DATA_SIZE && data[AIMDataConfig.INDEX_CONTROL_CODE] == AIMDataConfig.CONTROL_CODE_VAL) {
            chkSum = byteToUInt(data[AIMDataConfig.INDEX_CHECK_SUM]);
            // The bytes are signed, but masking the sum with 0xFF gives the same low byte as an
            // unsigned sum. For channel 0x01, control 0xA3 and value 0x0010, the signed sum is 1 -
            // 93 + 0 + 16 = -76, which masks to 0xB4, and the unsigned sum 1 + 163 + 16 = 180 is
            // also 0xB4.
            dataChkSum = (data[AIMDataConfig.INDEX_CHANNEL_ID] + data[AIMDataConfig.INDEX_CONTROL_CODE] + data[AIMDataConfig.INDEX_DATA_VAL_HI] + data[AIMDataConfig.INDEX_DATA_VAL_LOW]) & 0x000000FF;


            if (chkSum != dataChkSum) Log.i("DEV", "Invalid checksum: [expected: " + Integer.toHexString(chkSum) + " got " + Integer.toHexString(dataChkSum));
            result = chkSum == dataChkSum;
        }

        return result;
    }

    /**
     * Returns false without consuming anything when fewer than five bytes are queued. Otherwise it
     * takes five bytes and, while they fail validation, drops the oldest byte and pulls in the
     * next one. If the deque runs dry first, the window's bytes are lost and false is returned,
     * which empties the deque and so ends the caller's drain loop.
     */
    private Boolean getData(byte[] pack, ArrayDeque<Byte> data) {
        Boolean result;
        if (data.size() < AIMDataConfig.DATA_SIZE) {
            result = false;
        } else {
            for (int k = 0; k < AIMDataConfig.DATA_SIZE; k++) {
                pack[k] = data.removeFirst();
            }
            if (!isValidDataPack(pack)) {
                do {
                    if (data.isEmpty()) {
                        return false;
                    }
                    for (int i = 0; i < AIMDataConfig.DATA_SIZE -1; i++) {
                        pack[i] = pack[i + 1];
                    }
                    pack[AIMDataConfig.DATA_SIZE -1] = data.removeFirst();

                } while (!isValidDataPack(pack));
                return true;
            }
            result = true;
        }
        return result;
    }

    public void stopDataStream(){
        stopped = true;
    }
    @Override
    public void run() {

        // Once any session reaches the read loop, loopit stays true, so every later disconnect or
        // failure reconnects until stopDataStream is called; a failure before the first read loop
        // also ends run.
        boolean loopit = false;

        do {
            Log.e("DEV", "Listener started");
            // Discovery is cancelled before connecting because a running scan slows Bluetooth
            // connections.
            listener.getAdapter().cancelDiscovery();
            try {
                listener.onConnecting();
                btSocket = device.createRfcommSocketToServiceRecord(BT_UUID);
                // Blocks until connected; an IOException here goes to the catch, which marks the
                // connection failed.
                btSocket.connect();
                listener.onConnectionSuccess();
                Log.e("EMUDash", "Connected");
                InputStream stream = btSocket.getInputStream();
                int count;
                int i;
                int delayCounter = 0;
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                Log.e("EMUDash", "Starting processing...");
                terminate = false;
                while (!terminate && !stopped) {

                    loopit = true;
                    // Polling available() instead of blocking in read lets the loop count idle
                    // time.
                    if (stream.available() > 0) {
                        delayCounter = 0;
                        long dataTimeReacived;
                        count = stream.read(buffer, 0, BUFFER_SIZE);
                        dataTimeReacived = System.currentTimeMillis() - startTime;
                        for (i = 0; i < count; i++) {
                            data.add(buffer[i]);
                        }

                        while (data.size() >= AIMDataConfig.DATA_SIZE) {
                            if (getData(pack, data)) {
                                if (isSave && !isBusy) {
                                    // Each stored row is a copy of this frame.
                                    addStreamToDB(pack.clone());
                                }
                                int id = byteToUInt(pack[AIMDataConfig.INDEX_CHANNEL_ID]);
                                int val = (byteToUInt(pack[AIMDataConfig.INDEX_DATA_VAL_HI]) << 8) | byteToUInt(pack[AIMDataConfig.INDEX_DATA_VAL_LOW]);
                                // Two's complement: bytes 0xFF and 0xFE make 65534, bit 15 is set,
                                // so val becomes -2.
                                if ((val & 0x00008000)!= 0)
                                    val = val  - 65536;
                                listener.getChannelManager().onUpdateChannel(id,(int)dataTimeReacived,val);
                            }
                        }
                        continue;
                    }
                    Timer.sleep(10);
                    // delayCounter is reset by every read, so the session ends after 51 empty
                    // polls in a row, each following Timer.sleep(10). The outer loop then
                    // reconnects unless the stream was stopped.
                    if (++delayCounter > (1000 / 10) / 2) terminate = true;
                }
                Log.e("EMUDash", "Terminating");
                listener.onConnectionDisconnected();
                stream.close();
                btSocket.close();

            } catch (IOException ioe) {
                ioe.printStackTrace();
                listener.onConnectionFail();
            } finally {
                try {
                    // Closes the socket on both the normal and the failure path.
                    if (btSocket != null) btSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Log.e("DEV", "Listener terminated");
        } while (loopit && !stopped);
    }
    /**
     * Saves only when a MainActivity context and a Realm are set and no write is in progress. The
     * transaction runs through runOnUiThread, and any exception in it is ignored before isBusy is
     * cleared.
     */
    public void addStreamToDB(final byte[] data){
        if(context != null && context instanceof MainActivity) {
            if(realm != null && !isBusy)
            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isBusy = true;
                    try {
                        realm.beginTransaction();
                        StreamRow row = realm.createObject(StreamRow.class);
                        row.setStreamRow(data);
                        realm.commitTransaction();
                    }catch (Exception e){}
                    isBusy = false;
                }
            });
        }
    }

    public void startSave(Context context){
        this.context = context;
        realm = Realm.getInstance(this.context);
        isSave = true;
    }

    /**
     * Must follow startSave, since it closes realm without a null check.
     */
    public void stopSave(){
        context = null;
        realm.close();
        realm = null;
        isSave = false;
    }
}
