/*
 * Connects, off the UI thread, to the device saved as the user's choice and reports each stage as
 * a Message code to the handler it was given. run sends BEGIN and takes the shared AIMConnector
 * from the application. connectToUserPref then polls the status and sends IN_PROGRESS, or a status
 * text followed by FAILED, or SUCCESS. END is sent once that attempt returns.
 */
package pl.peltalio.bluetooth.config;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import pl.peltalio.EMUApp;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.emudash.R;
import pl.peltalio.utils.Timer;

/**
 * Started in onCreate() of BTConnectActivity.java.
 * Connects to the saved Bluetooth device and reports the progress to the handler.
 */
class ConnectThread implements Runnable {

	
	/**
	 * These are Message.what values. ConnectHandler switches on them, so each must stay distinct.
	 */
	public static final int BT_CONNECTION_BEGIN = 1;
	public static final int BT_CONNECTION_END = 2;
	public static final int BT_CONNECTION_UPDATE_STATUS = 3;
	public static final int BT_CONNECTION_TO_DEVICE_FAILED = 4;
	public static final int BT_CONNECTION_TO_DEVICE_IN_PROGRESS = 5;
	public static final int BT_CONNECTION_TO_DEVICE_SUCCESS = 6;

	private String devName;
	private String devIP;
	
	private Handler msgHandler;

	private Activity activity;
	private AIMConnector aimConnector;

	
	ConnectThread( Activity activity, Handler handler  ) {
		msgHandler = handler;
		this.activity = activity;
	}
	
	
	@Override
	public void run() {
		
		msgHandler.obtainMessage( BT_CONNECTION_BEGIN ).sendToTarget();
		
		aimConnector = ((EMUApp) activity.getApplication()).getAIMConnector();

		connectToUserPref();
		
		msgHandler.obtainMessage( BT_CONNECTION_END ).sendToTarget();
	}

	
		
	/********************************************************************************************************
	*                      CONNECTION TO THE DEVICE (single device, without recursive)
	********************************************************************************************************/

	
	/**
	 * 
	 * 
	 * @return true if connected, false if not
	 */
	private boolean connectToUserPref() {
		
		boolean connected = false;
		
		String[] userPref = aimConnector.loadUserDevice( activity );
		// A null result fails at once. Otherwise entries 0 and 1 go to getDeviceByID in that
		// order.
		if( userPref == null ) msgHandler.obtainMessage( BT_CONNECTION_TO_DEVICE_FAILED ).sendToTarget();
		else {
			devName = userPref[0];
			devIP = userPref[1];
			BluetoothDevice dev = aimConnector.getDeviceByID( devName, devIP );
			// A saved entry that AIMConnector cannot match to a device falls to the else branch
			// and fails without connecting.
			if( dev != null ) {
			
				aimConnector.startConnection( dev );
				
				// No timeout: the loop ends only when connected or failed. Connecting waits 1 s
				// between polls; any other status polls again at once.
				while( !aimConnector.isConnected() ) {
					
					int status = aimConnector.getConnectionStatus();
					if( status == AIMConnector.CONNECTION_STATUS_CONNECTING )  {
						msgHandler.obtainMessage( BT_CONNECTION_TO_DEVICE_IN_PROGRESS ).sendToTarget();						
						Timer.sleep( Timer.ONE_SEC );
					} else if( status == AIMConnector.CONNECTION_STATUS_FAILED ) { // no server
						// The no-server text is sent first. The 1 s pause lets it show before
						// FAILED makes the activity leave the screen.
						msgHandler.obtainMessage( BT_CONNECTION_UPDATE_STATUS, activity.getResources().getString(R.string.bt_connection_failed_noserver) ).sendToTarget();
						Timer.sleep( Timer.ONE_SEC ); 
						msgHandler.obtainMessage( BT_CONNECTION_TO_DEVICE_FAILED ).sendToTarget();	
						return connected;
					}
					
				}
				// Reached only after isConnected turns true.
				msgHandler.obtainMessage( BT_CONNECTION_TO_DEVICE_SUCCESS ).sendToTarget();
				connected = true;
			}
			else { 
				Log.e("Connection", "Device to connect not found");
				msgHandler.obtainMessage( BT_CONNECTION_TO_DEVICE_FAILED ).sendToTarget();
			}
		}
		
		return connected;
	}
	
	
}
