/*
 * Base for gauge views: a FrameLayout bound to at most one data channel, plus per-gauge settings
 * (slot, type, alert, max) that subclasses read while drawing. Every constructor calls initUI, so
 * a subclass builds its UI before its own constructor body and field initializers run.
 * attachToDataChannel registers the view with the channel and feeds it the current data;
 * detachFromDataChannel removes it again.
 */
package pl.peltalio.ui.gagues;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import pl.peltalio.UserConfig;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.channels.ChannelManager;

public abstract class GagueUI extends FrameLayout {

	private ChannelData channelData;
	private UserConfig.GagueType gagueType;
	protected boolean channelDirty;
	private float alert, max;
	private int slot;

	/**
	 * ARGB colours at half opacity (alpha 0x80) in green, blue and red.
	 */
	protected final static int CLOCK_BG_COLOR = 0x8000ff00;
	protected final static int DIGITAL_BG_COLOR = 0x800000ff;
	protected static final int CHART_BG_COLOR = 0x80ff0000;

	GagueUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	GagueUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	GagueUI(Context context) {
		super(context);
		initUI();
	}

	protected abstract void initUI();

	public abstract void update(ChannelData data);

	public void attachToDataChannel(int channelID) {
		AIMConnector aim = AIMConnector.getInstance();
		ChannelManager cm = aim.getChannelManager();
		channelData = cm.getChannelDataById(channelID);
		if (channelData != null) {
			channelData.addUI(this);
			// The current channel data is pushed to update immediately.
			this.update(channelData);
		}

		// Marked dirty even when no channel has that id.
		channelDirty = true;
	}

	public void detachFromDataChannel() {
		if (channelData != null) {
			// Only a bound view is marked dirty and unregistered; detaching twice does nothing.
			channelDirty = true;
			channelData.removeUI(this);
			channelData = null;
		}
	}

	public ChannelData getChannelData() {
		return channelData;
	}


	public void setSlotNum(int slot) {
		this.slot = slot;
	}

	public int getSlotNum() {
		return slot;
	}

	public UserConfig.GagueType getGagueType() {
		return gagueType;
	}

	public void setGagueType(UserConfig.GagueType gagueType) {
		this.gagueType = gagueType;
	}

	public float getGagueAlert() {
		return alert;
	}

	public void setGagueAlert(float alert) {
		this.alert = alert;
	}


	public float getGagueMax() {
		return max;
	}

	public void setGagueMax(float max) {
		this.max = max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
