/*
 * Holds the latest readings for one channel in a fixed ring of 256 items, newest first, and
 * notifies each attached gauge after every update. Items are reused rather than allocated for each
 * reading.
 */
package pl.peltalio.channels;

import java.util.ArrayDeque;
import java.util.ArrayList;

import pl.peltalio.ui.gagues.GagueUI;

public class ChannelData {
	private static final int VALS_COUNT_MAX = 256;
	private ArrayList<GagueUI> channelUI;
	ChannelDescription channelDesc;
	private ArrayDeque<ChannelDataItem> vals;
	
	public ChannelData(ChannelDescription desc) {
		channelUI = new ArrayList<GagueUI>();
		channelDesc = desc;
		vals = new ArrayDeque<ChannelDataItem>(VALS_COUNT_MAX); 
		// Pre-filled with zeroed items, so removeLast and peekFirst always find one, even before
		// the first reading.
		for(int i=0; i<VALS_COUNT_MAX; i++) vals.add(new ChannelDataItem());
	}
	
	public void addUI(GagueUI ui) {
		channelUI.add(ui);
	}
	
	public void removeUI(GagueUI ui) {
		channelUI.remove(ui);
	}
	
	public void addVal(long when, int val) {
		// reuse the oldest item as the newest one
		ChannelDataItem di = vals.removeLast();
		di.set(when, val);
		vals.addFirst(di);
	}
	
	public int getLastVal(){
		return vals.peekFirst().val;
	}
	
	public void update(int when, int val) {
		addVal(when, val);
		for(GagueUI ui : channelUI) ui.update(this);
	}
	
	public ChannelDescription getDescription() {
		return channelDesc;
	}
}
