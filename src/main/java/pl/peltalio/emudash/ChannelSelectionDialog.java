/*
 * Shows a dialog that lists every channel description from the channel manager of
 * AIMConnector.getInstance(), next to a radio group that chooses a gauge type. onCreate reads the
 * channel id and slot number from the fragment arguments. onCreateView then fills the list and
 * installs an item click handler. A click maps the checked radio button to a gauge type and
 * dismisses the dialog.
 */
package pl.peltalio.emudash;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;

import pl.peltalio.UserConfig;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.channels.ChannelDescription;
import pl.peltalio.channels.ChannelManager;

public class ChannelSelectionDialog extends DialogFragment {

    ListView listView;
    RadioGroup radioGroup;


    ChannelListAdapter listAdapter;
    GridLayoutManager resultListener;
    private int channelId;
    private int slotNum;

    public void setResultListener(GridLayoutManager resultListener) {
        this.resultListener = resultListener;
    }

    private ViewGroup mRootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both values come from the arguments bundle, which must be set before the dialog is
        // created; a missing key reads as 0.
        channelId = getArguments().getInt("channelId");

        slotNum = getArguments().getInt("slotNum");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Gives the window a semi-transparent background, and tapping outside the dialog cancels
        // it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x80000080));
        getDialog().setCanceledOnTouchOutside(true);
        mRootView = (ViewGroup) inflater.inflate(R.layout.channel_select, container, false);

        AIMConnector con = AIMConnector.getInstance();
        ChannelManager mgr = con.getChannelManager();
        ChannelDescription desc = mgr.getChannelDescById(channelId);
        Log.e("EMUDash", "Creating Dialog for [" + desc + "]");
        radioGroup = (RadioGroup) mRootView.findViewById(R.id.gague_type_select);
        listView = (ListView) mRootView.findViewById(R.id.channel_select_list);
        listAdapter = new ChannelListAdapter(inflater.getContext(), android.R.layout.simple_list_item_1);

        listView.setAdapter(listAdapter);

        // Every channel known to the manager is added in list order, so an adapter position
        // matches an index in this list.
        ArrayList<ChannelDescription> chList = mgr.getChannelDescriptionList();

        for(ChannelDescription descListItem : chList)
        {
            listAdapter.add(descListItem);

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserConfig.GagueType gagueType;
                // Maps the checked button to a gauge type; when no button is checked the group
                // returns -1, which falls through to EMPTY.
                switch(radioGroup.getCheckedRadioButtonId())
                {
                    case R.id.radioText:
                        gagueType = UserConfig.GagueType.TEXTDISPLAY;
                        break;
                    case R.id.radioRound:
                        gagueType = UserConfig.GagueType.CLOCK;
                        break;
                    case R.id.radioAxis:
                        gagueType = UserConfig.GagueType.CHART;
                        break;
                    default:
                        gagueType = UserConfig.GagueType.EMPTY;
                }
                dismiss();
                ChannelDescription item = listAdapter.getItem(position);

            }
        });

        return mRootView;
    }


}
