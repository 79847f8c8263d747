/*
 * A gauge with no content: initUI builds nothing and update ignores all channel data, so the view
 * adds no drawing of its own.
 */
package pl.peltalio.ui.gagues;

import android.content.Context;
import android.util.AttributeSet;

import pl.peltalio.channels.ChannelData;

public class EmptyDisplayView extends GagueUI {

    public EmptyDisplayView(Context context) {
        this(context, null);
    }

    public EmptyDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    Context context;

    public EmptyDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void initUI() {
    }

    @Override
    public void update(ChannelData data) {
    }
}
