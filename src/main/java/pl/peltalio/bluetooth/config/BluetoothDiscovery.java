/*
 * Passes Bluetooth discovery broadcasts to the BTDeviceList that created it: discovery started,
 * discovery finished and each found device. Other registered actions, such as adapter state
 * changes, are only logged.
 */
package pl.peltalio.bluetooth.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handler for multi events. Created only for BTDeviceList instance.
 *
 */
class BluetoothDiscovery extends BroadcastReceiver {

	
	BTDeviceList listener;
	
	BluetoothDiscovery( BTDeviceList dataListener ) {
		
		listener = dataListener;
		
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		Log.d( "DEV", "Broadcast received: " + action );
		
		if( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ) ) {
			listener.onDiscoveryStarted();
		} else if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action ) ) {
			listener.onDiscoveryFinished();			
		} else if( BluetoothDevice.ACTION_FOUND.equals( action ) ) {
			
			// A found broadcast that carries no device extra is dropped, which keeps
			// onDeviceFound's non-null promise.
			BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
			if( device != null ) {

				listener.onDeviceFound( device ); 

				}
		}
		
	}
	

}
