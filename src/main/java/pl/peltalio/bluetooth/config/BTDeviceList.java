/*
 * Lets the user choose a Bluetooth device to connect to, or start the dashboard in demo mode.
 * initUI fills the list with the paired devices through BTList. The scan button registers a
 * BluetoothDiscovery receiver and starts discovery; its broadcasts call onDiscoveryStarted,
 * onDeviceFound and onDiscoveryFinished here. BTList collects devices between the start and finish
 * calls, and the finish call returns the list the adapter shows. Picking a row saves it as the
 * user's device and opens BTConnectActivity; the demo button opens MainActivity with DEMO true.
 */
package pl.peltalio.bluetooth.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.peltalio.EMUApp;
import pl.peltalio.bluetooth.DeviceItemView;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.bluetooth.config.btlist.BTList;
import pl.peltalio.bluetooth.config.btlist.BTListItem;
import pl.peltalio.emudash.BaseActivity;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;

public class BTDeviceList extends BaseActivity {

	
	BluetoothDiscovery discoveryListener;
	/**
	 * This field is replaced as a whole at each discovery finish, never changed in place. The
	 * adapter reads it on every call, so it sees the newest list.
	 */
	List<BTListItem> devicesList;

	AIMConnector aim;
	
	ListView listView;

	DeviceListAdapter listAdapter;

	ViewGroup uiRoot;
	ViewGroup uiScan;
	ViewGroup uiList;
	
	TextView tvScanning;
	TextView listTitle;
	TextView scanButton;
	TextView demoButton; // Run app in DEMO mode
	
	BTList bluetoothDeviceList;

	
	private void initListView() {

		devicesList = new ArrayList<BTListItem>();
		
		listView = (ListView) uiList.findViewById( R.id.bt_device_list );
		// The list takes 80% of the display width; for example, a 1280 px display gives 1024 px.
		listView.getLayoutParams().width = (int)( getWindowManager().getDefaultDisplay().getWidth() * 0.8f );
		listAdapter = new DeviceListAdapter();
		listView.setAdapter( listAdapter );
		
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				BluetoothDevice dev = listAdapter.getItem(position).device;
				// The choice is saved before BTConnectActivity starts, because its thread takes
				// the device to connect from AIMConnector's saved user device, not from an Intent
				// extra.
				aim.addDevice( dev );
				aim.saveUserDeviceInfo( BTDeviceList.this, dev.getName(), dev.getAddress() ); 
				startActivity( new Intent( getApplicationContext(), BTConnectActivity.class ) );
				finish();
			}
		});
		
		// aim is assigned after the click listener is attached. Clicks arrive later on the UI
		// thread, and by then aim is set.
		aim = ((EMUApp) getApplication()).getAIMConnector();
		
	}	

	
	private void initScanForDevicesButton() {
		scanButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A receiver from an earlier tap whose scan has not finished is replaced.
				if( discoveryListener!=null ) unregisterReceiver( discoveryListener );
				// One receiver takes discovery start, device found, discovery finish and adapter
				// state broadcasts. BluetoothDiscovery acts on no state changes.
				discoveryListener = new BluetoothDiscovery( BTDeviceList.this );
				IntentFilter  filter = new IntentFilter( BluetoothDevice.ACTION_FOUND );
				filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
				filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
				filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
				registerReceiver( discoveryListener, filter );
				aim.getAdapter().startDiscovery();			
			}
		});		
	}

	
	private void initDemo() {
		demoButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( getApplicationContext(), MainActivity.class );
				intent.putExtra("DEMO", true); // DEMO
				startActivity( intent );
				
				finish();
			}
		});		
	}
	
	
	@Override
	protected void onDestroy() {
	
		// onDiscoveryFinished nulls the field after it unregisters, so the receiver is never
		// unregistered twice.
		if( discoveryListener!=null ) unregisterReceiver( discoveryListener );
		
		super.onDestroy();
	}

	
	@Override
	protected void initUI() {
		
		setContentView( R.layout.bt_connect );
		// Must exist before the paired-device fill below and before any discovery broadcast calls
		// into it.
		bluetoothDeviceList = new BTList();
		
 		uiRoot = (ViewGroup) findViewById( R.id.root );
		uiScan = (ViewGroup) uiRoot.findViewById( R.id.bt_connect_scan_root );
		uiList = (ViewGroup) uiRoot.findViewById( R.id.bt_connect_list_root );
		uiScan.setVisibility( View.GONE );
		uiList.setVisibility( View.VISIBLE );
		
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/LCDML___.TTF");
		
		scanButton = (TextView) uiList.findViewById( R.id.button_scan );
		scanButton.setTypeface( customFont );
		// These views are looked up in the whole layout, not in uiList, because the status view
		// sits under the scan group.
		tvScanning = (TextView) findViewById( R.id.bt_connections_status );
		tvScanning.setTypeface( customFont );
		listTitle = (TextView) findViewById( R.id.textView1 );
		listTitle.setTypeface( customFont );
		demoButton = (TextView) findViewById( R.id.demo );
		demoButton.setTypeface( customFont );
		
		initListView();
		initScanForDevicesButton();
		initDemo();

		// Use onDiscoveryStarted and onDiscoveryFinished to fill bluetoothDeviceList with paired devices
		bluetoothDeviceList.onDiscoveryStarted( aim.getPairedDevices() );
		devicesList = bluetoothDeviceList.onDiscoveryFinished();
		listAdapter.notifyDataSetChanged();
	}
	

	
	/********************************************************************************************************
	*                                    BluetoothDevice Items Handler
	********************************************************************************************************/
	
	
	/**
	 * Bluetooth devices searching started. Show processing indicator.
	 */
	void onDiscoveryStarted() {

		// The list is swapped for the scanning status, and BTList gets the paired devices at the
		// start of the pass.
		uiList.setVisibility( View.GONE );
		uiScan.setVisibility( View.VISIBLE);
		tvScanning.setText( getResources().getString( R.string.bt_scanning ) );
		bluetoothDeviceList.onDiscoveryStarted( aim.getPairedDevices() );
		
	}
	
	/**
	 * Bluetooth devices searching finished. 
	 */
	void onDiscoveryFinished() {
		
		// Cancelling discovery and removing the receiver stop further broadcasts. The null field
		// lets the next scan tap and onDestroy skip unregistering.
		aim.getAdapter().cancelDiscovery();
		if( discoveryListener!=null ) unregisterReceiver( discoveryListener );
		discoveryListener = null;

		uiList.setVisibility( View.VISIBLE );
		uiScan.setVisibility( View.GONE );
		devicesList = bluetoothDeviceList.onDiscoveryFinished();
		listAdapter.notifyDataSetChanged();
		
	}


	/**
	 * Called when a Bluetooth device was found.
	 * @param device is not null
	 */
	void onDeviceFound( BluetoothDevice device ) {
		
		bluetoothDeviceList.onDeviceFound( device );
		
	}

	
	
	/*************************************** Device List Adapter *********************************************/
	class DeviceListAdapter extends BaseAdapter {

		public DeviceListAdapter() {}

		@Override
		public int getCount() {
			return devicesList.size();
		}

		@Override
		public BTListItem getItem(int position) {
			return devicesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are unused; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceItemView deviceItemView;
			
			// A recycled row can be cast safely, since this adapter only ever creates
			// DeviceItemView rows.
			if( convertView!=null ) deviceItemView = (DeviceItemView) convertView;
			else deviceItemView = new DeviceItemView( BTDeviceList.this );
				
			deviceItemView.loadData( devicesList.get( position ).device.getName(), devicesList.get( position ).device.getAddress() );
			return deviceItemView;
		}

		
	}
	/*********************************************************************************************************/	
}
