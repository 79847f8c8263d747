/*
 * Pairs a Bluetooth device with the time it was first seen; equality and hash follow the device
 * alone, while ordering follows the time.
 */
package pl.peltalio.bluetooth.config.btlist;

import android.bluetooth.BluetoothDevice;

public class BTListItem implements Comparable<BTListItem>{
	public BluetoothDevice device;
	public long timeAdded;
	
	public BTListItem(BluetoothDevice device,long time) {
		// A null device is rejected here because hashCode and equals dereference it without a
		// check.
		if(device==null) throw new NullPointerException("BTListItem - device can not be null");
		timeAdded = time;
		this.device = device; 
	}

	@Override
	public int compareTo(BTListItem another) {
		// Items with equal times compare equal, so a stable sort keeps them in the order added.
		return (this == another) ? 0 : Long.compare(timeAdded, another.timeAdded);
	}
	
	@Override
	public int hashCode() {
		return device.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null) return false;
		if(this==obj) return true;
		if(obj instanceof BTListItem) return device.equals(((BTListItem)obj).device);
    	return false;
	}

	
}
