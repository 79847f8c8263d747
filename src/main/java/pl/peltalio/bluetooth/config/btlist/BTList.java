/*
 * Builds the list of Bluetooth devices for one discovery round, each stamped with the milliseconds
 * since construction when it was first seen. onDiscoveryStarted seeds the list with the sorted
 * paired devices, onDeviceFound appends the devices found, and onDiscoveryFinished sorts the list
 * by that time. Items from the previous round are reused, so their times carry over from round to
 * round.
 */
package pl.peltalio.bluetooth.config.btlist;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class BTList {
	/**
	 * currentList is filled during this round; prevList holds the last round and is only searched
	 * by findDevice.
	 */
	private ArrayList<BTListItem> currentList = new ArrayList<BTListItem>();
	private ArrayList<BTListItem> prevList = new ArrayList<BTListItem>();
	private long startTime;
	
	private void swapBuffers() {
		ArrayList<BTListItem> tmp;
		tmp = prevList;
		prevList = currentList;
		currentList = tmp;
	}
	
	public BTList() {
		startTime = System.currentTimeMillis();
	}
	
	public void onDiscoveryStarted(Set<BluetoothDevice> pairedDevices) {
		Log.e("EMUDash","onDiscoveryStarted - Paired devices");
		
		// previous results are kept so known devices retain their original time
		swapBuffers();
		
		currentList.clear();
		
		ArrayList<BluetoothDevice> array = new ArrayList<BluetoothDevice>(pairedDevices);
		Collections.sort(array , new Comparator<BluetoothDevice>() {

			@Override
			public int compare(BluetoothDevice lhs, BluetoothDevice rhs) {
				// A-Z by name, then by address; the stable sort by time in onDiscoveryFinished keeps
				// this order. A device whose name is unavailable sorts as "null".
				int result = String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
				if(result==0) result = lhs.getAddress().compareToIgnoreCase(rhs.getAddress());
				
				return result;
			}
		});
		
		for(BluetoothDevice bt : array) onDeviceFound(bt);
	}
	
	public List<BTListItem> onDiscoveryFinished() {
		Log.e("EMUDash","onDiscoveryFinished - Paired devices");
		Collections.sort(currentList);
		return currentList;
	}

	/**
	 * A device seen last round gets its old item back with its old time; a new device gets the
	 * elapsed time now, e.g. 2500 when found 2500 ms after construction.
	 */
	private BTListItem findDevice(BluetoothDevice device) {
		for(BTListItem item : prevList) {
			if(item.device.equals(device)) return item;
		}
		return new BTListItem(device, System.currentTimeMillis() - startTime);
	}
	
	public void onDeviceFound(BluetoothDevice device) {
		BTListItem item = findDevice(device);
		if(!currentList.contains(item)) currentList.add(item);
	}
}
