/*
 * Keeps the channel descriptions sorted by ID, then turns them into an array of ChannelData
 * indexed directly by channel ID. Incoming readings are not stored here: onUpdateChannel forwards
 * them as a message to the Handler listener, with the channel ID as what and the time and value as
 * the two arguments. initDataChannels must run before readings are forwarded or channels are
 * looked up.
 */
package pl.peltalio.channels;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class ChannelManager {
	private ArrayList<ChannelDescription> channelDescriptionList;
	private ChannelData[] channels;
	private Handler listener;
	
	public ChannelManager() {
		channelDescriptionList = new ArrayList<ChannelDescription>();
	}
	
	public void addChannelDesc(ChannelDescription desc) throws NullPointerException {
		if(desc==null) throw new NullPointerException("call of addChannelDesc(null). ChannelDescription can not be null");
		channelDescriptionList.add(desc);
		// Re-sorted after each add, so the last entry always has the highest ID.
		Collections.sort(channelDescriptionList);
	}
	
	public ChannelDescription getChannelDescById(int id) {
		for(ChannelDescription desc : channelDescriptionList) if(desc.getChannelID()==id) return desc;
		return null;
	}
	
	public ChannelData getChannelDataById(int id) {
		for(ChannelData data : channels) {
			if(data!=null && data.getDescription().getChannelID() == id) return data;
		}
		return null;
	}
	
	public ArrayList<ChannelDescription> getChannelDescriptionList() {
		return channelDescriptionList;
	}
	
	public void initDataChannels() {
		if(channelDescriptionList.isEmpty()) {
			Log.e("EMUDash","No channel definitions found. Is XML empty?");
		} else {
			// list is sorted by ID, so the last entry holds the highest one
			int lastIdx = channelDescriptionList.size() - 1;
			int maxID = channelDescriptionList.get(lastIdx).getChannelID();
			// Sized maxID + 1 so each ID is its own index; e.g. IDs 2 and 5 give length 6, with
			// slots 0, 1, 3 and 4 left null.
			channels = new ChannelData[maxID + 1];
			
			for(ChannelDescription desc : channelDescriptionList) {
				channels[desc.getChannelID()] = new ChannelData(desc);
			}
		}
	}
	
	public void resetDataChannel() {
		// Clears only the descriptions; the channels array built earlier stays as it is.
		channelDescriptionList.clear();
	}
	
	public void onUpdateChannel(int channelID, int elapsedTime, int val) {
		if(channels==null) return;
		
		if(channelID>=channels.length) {
			Log.e("EMUDash","ChannelID grater then " + channels.length);
		} else if(listener!=null) {
			listener.obtainMessage(channelID, elapsedTime, val).sendToTarget();
		}
	}
	
	public void setListener(Handler listener) {
		this.listener = listener;
	}
	
	public ChannelData[] getChannels() {
		return channels;
	}
}
