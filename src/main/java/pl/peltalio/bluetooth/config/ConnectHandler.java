/*
 * Passes ConnectThread's progress codes to a BTConnectActivity on the thread whose Looper this
 * Handler is bound to, with each msg.what code mapped to one callback. After detach the listener
 * is null and every message is dropped, so a thread still running cannot call into a finished
 * activity.
 */
package pl.peltalio.bluetooth.config;

import android.os.Handler;
import android.os.Message;

class ConnectHandler extends Handler {
	
	
	private BTConnectActivity listener;
	
	
	public ConnectHandler( BTConnectActivity msgListener ) { 
		listener = msgListener; 
	}
	
	
	void detach() {
		listener = null;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		if( listener != null ) {
			
			// A code outside the six ConnectThread constants matches no case and is ignored.
			switch( msg.what ) {
			
				case ConnectThread.BT_CONNECTION_BEGIN:
					listener.onConnectionBegin();
					break;
					
				case ConnectThread.BT_CONNECTION_END:
					listener.onConnectionEnd();
					break;
					
				case ConnectThread.BT_CONNECTION_UPDATE_STATUS:
					listener.onConnectionStatusUpdate( msg );
					break;
					
				case ConnectThread.BT_CONNECTION_TO_DEVICE_FAILED:
					listener.onConnectionFailed();
					break;
					
				case ConnectThread.BT_CONNECTION_TO_DEVICE_SUCCESS:
					listener.onConnectionSuccess();
					break;
					
				case ConnectThread.BT_CONNECTION_TO_DEVICE_IN_PROGRESS:
					listener.onConnectionInProgress();
					break;
				
			}			
			
		}
		
		super.handleMessage(msg);
		
	}
	
	
}
