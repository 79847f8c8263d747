/*
 * Tries, in the background, to connect to the saved Bluetooth device while showing its status,
 * then moves to the next screen. onCreate starts a ConnectThread, which posts progress codes
 * through a ConnectHandler; the handler calls the onConnection methods here. On failure the user
 * goes to BTDeviceList. On success the user goes to MainActivity with DEMO false. Both paths, and
 * onDestroy, detach the handler first, so no report arrives after the activity is gone.
 */
package pl.peltalio.bluetooth.config;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.peltalio.emudash.BaseActivity;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;

public class BTConnectActivity extends BaseActivity {

	
	TextView connectionStatus;
	
	private Thread connectionThread;
	private ConnectHandler connectionHandler;
	
	ViewGroup uiRoot;
	ViewGroup uiScan;
	ViewGroup uiList;
	
	/**
	 * Each call makes a new handler and thread. The handler is built here on the activity's
	 * thread, so its callbacks run where the status view may be changed.
	 */
	private void beginConnection() {
		connectionHandler = new ConnectHandler( this );
		connectionThread = new Thread( new ConnectThread(this, connectionHandler) );
		connectionThread.start();
	}

	/**
	 * Detaches this activity from the handler, so later reports of the running thread reach it no
	 * more, and drops its references.
	 */
	private void terminateConnection() {
		// The thread is not stopped here and may keep posting, but the detached handler drops
		// those messages.
		if( connectionHandler != null ) connectionHandler.detach();
		connectionHandler = null;
		connectionThread = null;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginConnection();
	}

	@Override
	protected void onDestroy() {
		terminateConnection();
		super.onDestroy();
	}

	
	@Override
	protected void initUI() {
		
		setContentView( R.layout.bt_connect );
		uiRoot = (ViewGroup) findViewById( R.id.root );
		uiScan = (ViewGroup) uiRoot.findViewById( R.id.bt_connect_scan_root );
		uiList = (ViewGroup) uiRoot.findViewById( R.id.bt_connect_list_root );
		uiScan.setVisibility( View.VISIBLE );
		uiList.setVisibility( View.GONE );
		connectionStatus = (TextView) uiScan.findViewById( R.id.bt_connections_status );

		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/LCDML___.TTF");
		connectionStatus.setTypeface( customFont );
		connectionStatus.setText("");
		
	}
	
	
	
	/********************************************************************************************************
	*                                        Connection Handler
	********************************************************************************************************/
	
	
	void onConnectionBegin() {}

	
	void onConnectionEnd() {}

	
	/**
	 * msg.obj must be a String, as ConnectThread sends with BT_CONNECTION_UPDATE_STATUS; any other
	 * type would throw ClassCastException.
	 */
	void onConnectionStatusUpdate( Message msg ) {
		connectionStatus.setText( (String) msg.obj);
	}

	
	void onConnectionInProgress() {
		connectionStatus.setText( getResources().getString( R.string.bt_connection_in_progress ) );	
	}

	
	/**
	 * Connection failed. Go to BTDeviceList.java
	 */
	void onConnectionFailed() {
		Log.e( this.getClass().getName(), "onConnectionFailed");
	
		// Detaching first means the END message that the thread sends after FAILED does not reach
		// this finishing activity.
		terminateConnection();
		startActivity( new Intent( getApplicationContext(), BTDeviceList.class ) );
		finish();
		
	}

	
	/**
	 * Connection successful. Go to MainActivity.java
	 */
	void onConnectionSuccess() {
		Log.e( this.getClass().getName(), "onConnectionSuccess");
		
		terminateConnection();
		Intent intent = new Intent( getApplicationContext(), MainActivity.class );
		intent.putExtra("DEMO", false); // Not DEMO
		startActivity( intent );		
		finish();
		
	}
}
