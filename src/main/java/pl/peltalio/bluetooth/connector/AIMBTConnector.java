/*
 * Opens an insecure RFCOMM connection to one Bluetooth device on a fixed service UUID and hands
 * back its input stream. connect reuses a stream that is already open, and diconnect closes and
 * clears both the stream and the socket, so the next connect starts over.
 */
package pl.peltalio.bluetooth.connector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.logging.Logger;

public final class AIMBTConnector {
	private static final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
	private BluetoothSocket btSocket;
	private InputStream stream;
	private final BluetoothDevice device;
	
	public AIMBTConnector(BluetoothDevice bt) {
		if(bt==null) throw new NullPointerException("BluetoothDevice passed to AIMBTConnector can not be null");
		device = bt;
	}
	
	public InputStream connect() {
		// Reconnects if either the socket or the stream is missing; after a failure the stream is
		// null, so the caller gets null back.
		if(btSocket==null || stream==null) {
			try {
				btSocket = device.createInsecureRfcommSocketToServiceRecord(BT_UUID);
				btSocket.connect();
				stream = btSocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				// Closes the failed socket, so a retry does not leave it open.
				diconnect();
			}
		}
		return stream;
	}
	
	public void diconnect() {
		try {
			if(stream!=null) stream.close();
			stream = null;
			if(btSocket!=null) btSocket.close();
			btSocket = null;
		} catch (IOException e) {
			Logger.getLogger(AIMBTConnector.class.getName()).info("diconnect terminated with exception: Message = " + e.getMessage());
		}
	}
}
