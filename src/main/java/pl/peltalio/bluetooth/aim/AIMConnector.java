/*
 * Holds the Bluetooth state for one data-logger connection: the default adapter, a set of known
 * devices seeded from the bonded list, a ChannelManager that receives decoded values, and the last
 * chosen device saved in shared preferences. Each construction registers the new instance as the
 * one getInstance returns. startConnection runs an AIMDataStream on its own thread. That stream
 * reports progress back through the package-private on* callbacks, which write the volatile
 * connectionStatus read by isConnected and getConnectionStatus.
 */
package pl.peltalio.bluetooth.aim;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import pl.peltalio.channels.ChannelManager;

public class AIMConnector {
    public final static int CONNECTION_STATUS_DISCONNECTED = 0;
    public final static int CONNECTION_STATUS_CONNECTING = 1;
    public final static int CONNECTION_STATUS_CONNECTED = 2;
    public final static int CONNECTION_STATUS_FAILED = 3;
    private static final String PREFERENCE_FILE = "BTConfig";
    private final static String PREFERENCE_NAME_KEY = "btDevName";
    /**
     * The value under this key is compared with BluetoothDevice.getAddress in getDeviceByID, so it
     * holds a device address.
     */
    private final static String PREFERENCE_IP_KEY = "btDevIP";
    private static AIMConnector staticAIMConnector;

    public AIMDataStream getDataStream() {
        return dataStream;
    }

    private AIMDataStream dataStream;
    private HashSet<BluetoothDevice> deviceList;
    private BluetoothAdapter btAdapter;
    private ChannelManager channelManager;

    /**
     * Throws unless an AIMConnector has been constructed; each later construction replaces the
     * instance returned here.
     */
    public static AIMConnector getInstance() {
        if (staticAIMConnector == null) {
            throw new IllegalStateException("For some unknown reasion AIMConnector is not created!");
        }
        return staticAIMConnector;
    }

    /**
     * Volatile so that writes made on the stream thread through the on* callbacks are seen by
     * callers of isConnected and getConnectionStatus.
     */
    private volatile int connectionStatus;
    private BluetoothDevice activeDevice;
    private Thread dataStreamThread;

    public AIMConnector() {
        staticAIMConnector = this;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Copies the bonded devices once, at construction; devices bonded later appear only if
        // passed to addDevice. Without an adapter the set starts empty.
        deviceList = btAdapter != null ? new HashSet<>(btAdapter.getBondedDevices()) : new HashSet<BluetoothDevice>();
        channelManager = new ChannelManager();

    }
    /**
     * Returns {name, address} only when a context is given and both keys are stored, otherwise
     * null.
     */
    public String[] loadUserDevice(Context ctx){
        String[] result = null;
        if(ctx != null){
            SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_FILE,Activity.MODE_PRIVATE);
            String name = sp.getString(PREFERENCE_NAME_KEY,null);
            String ip = sp.getString(PREFERENCE_IP_KEY,null);
            if(name != null && ip != null)
                result = new String[]{name,ip};
        }
        return result;
    }

    /**
     * Writes nothing unless both values are non-null and non-empty; commit writes the file
     * synchronously.
     */
    public void saveUserDeviceInfo(Context ctx,String name, String ip){
        if(name != null && ip != null && !name.isEmpty() && !ip.isEmpty()) {
            SharedPreferences sp = ctx.getSharedPreferences(PREFERENCE_FILE,Activity.MODE_PRIVATE);
            SharedPreferences.Editor e =  sp.edit();
            e.putString(PREFERENCE_NAME_KEY,name);
            e.putString(PREFERENCE_IP_KEY, ip);
            e.commit();
        }
    }

    public void clearData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_FILE, Activity.MODE_PRIVATE);
        sp.edit().remove(PREFERENCE_NAME_KEY).commit();
        sp.edit().remove(PREFERENCE_IP_KEY).commit();
        // clear() empties the whole preference file, so any other keys stored in it are removed as
        // well.
        sp.edit().clear().commit();
    }

    public boolean isBluetoothEnabled(){
        return btAdapter != null ? btAdapter.isEnabled() : false;
    }

    public int getBluetoothCurrentStatus(){
        return btAdapter != null ? btAdapter.getState() : BluetoothAdapter.STATE_OFF;
    }

    /**
     * Searches the same set that getPairedDevices returns, so devices added through addDevice are
     * found too. Name and address must both match, and a null argument gives null.
     */
    public BluetoothDevice getDeviceByID(String name, String ip){
        if(name != null && ip != null) {
            Set<BluetoothDevice> devList = getPairedDevices();
            for(BluetoothDevice device : devList){
                if(name.equals(device.getName()) && device.getAddress().equals(ip))
                    return device;
            }
        }
        return null;
    }

    public void addDevice(BluetoothDevice dev){
        if(dev != null){
            deviceList.add(dev);
        }
    }

    public Set<BluetoothDevice> getPairedDevices(){
        return deviceList;
    }

    public BluetoothAdapter getAdapter() {
        return btAdapter;
    }


    /**
     * dev must be non-null, since its name is read for the log first. Each call builds a fresh
     * AIMDataStream and thread, and getDataStream then returns the new stream.
     */
    public void startConnection(BluetoothDevice dev) {
        Log.e("AIMConnector", "Active device set to: " + dev.getName());
        this.activeDevice = dev;
        // The stream thread then moves it to CONNECTING and on to CONNECTED or FAILED.
        connectionStatus = CONNECTION_STATUS_DISCONNECTED;
        dataStream = new AIMDataStream(this, activeDevice);
        dataStreamThread = new Thread(dataStream);
        dataStreamThread.start();
    }
    public void terminateConnection(){

    }

    public boolean isConnected() {
        return connectionStatus == CONNECTION_STATUS_CONNECTED;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }
    void onConnectionFail(){
        connectionStatus = CONNECTION_STATUS_FAILED;
    }

    void onConnectionSuccess() {
        connectionStatus = CONNECTION_STATUS_CONNECTED;
    }

    void onConnecting() {
        connectionStatus = CONNECTION_STATUS_CONNECTING;
    }

    void onConnectionDisconnected() {
        connectionStatus = CONNECTION_STATUS_DISCONNECTED;
    }
}
