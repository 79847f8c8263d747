/*
 * Adapts ChannelDescription items for a list: it only passes the context and the row layout
 * resource to ArrayAdapter, which then shows each item's toString.
 */
package pl.peltalio.emudash;

import android.content.Context;
import android.widget.ArrayAdapter;

import pl.peltalio.channels.ChannelDescription;

/**
 * Lists channel descriptions by name (ChannelDescription.toString) in ChannelSelectionDialog.
 */
class ChannelListAdapter extends ArrayAdapter<ChannelDescription> {

    public ChannelListAdapter(Context context, int resource) {
        super(context, resource);
    }
}
