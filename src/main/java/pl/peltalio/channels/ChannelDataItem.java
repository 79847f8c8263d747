/*
 * Mutable time and value pair, overwritten in place by set.
 */
package pl.peltalio.channels;

public class ChannelDataItem {
	public long time;
	public int val;
	
	public void set(long when, int value) {
		this.time = when;
		this.val = value;
	}
}
