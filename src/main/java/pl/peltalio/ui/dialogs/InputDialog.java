/*
 * Dialog that assigns a data channel, a display type and alert and maximum values to one gauge
 * slot. init must run before the dialog is used: it reads the accent colour, fills the editors,
 * wires the three type buttons and builds the channel list from the ChannelManager of
 * AIMConnector.getInstance(). Selection lives in currentSelect, an index into inputItemModelList,
 * and in selectedType; OK passes the chosen channel ID, type and values to the frame fragment's
 * onGagueChange and closes.
 */
package pl.peltalio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.peltalio.UserConfig;
import pl.peltalio.bluetooth.aim.AIMConnector;
import pl.peltalio.channels.ChannelDescription;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.GridLayoutManager;
import pl.peltalio.emudash.R;

public class InputDialog extends Dialog{

	Context context;
	TextView btnCancel,btnOK,titleKind,titleType;
	ImageView btnTypeAxis,btnTypeRound,btnTypeText;
	/**
	 * Index of the selected row in inputItemModelList, -1 while none is chosen; OK does nothing in
	 * that state.
	 */
	int currentSelect = -1;
	EditText etAlert,etMax;
	/**
	 * 0 selects the blue drawables and colours; any other value selects orange.
	 */
	int accentColorNum;
	GridLayoutManager.FrameFragment frameFragment;
	int slotNUM;
	UserConfig.GagueType selectedType;
	
	/**
	 * Acts as a single choice: every click first shows all three buttons disabled, then highlights
	 * only the clicked one in the accent colour and records its type. A view with another ID
	 * leaves all three disabled and the type EMPTY.
	 */
	private View.OnClickListener typeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			btnTypeAxis.setImageResource(R.drawable.type_xy_disable);
			btnTypeRound.setImageResource(R.drawable.type_digital_disable);
			btnTypeText.setImageResource(R.drawable.type_digital_number_disable);

			switch (v.getId()) {
			case R.id.btnAxis:
				if(accentColorNum==0){
					btnTypeAxis.setImageResource(R.drawable.type_xy_enable);
				}else{
					btnTypeAxis.setImageResource(R.drawable.type_xy_enable_orange);	
				}
				selectedType = UserConfig.GagueType.CHART;
				break;
				
			case R.id.btnRound:
				if(accentColorNum==0){
					btnTypeRound.setImageResource(R.drawable.type_digital_enable);
				}else{
					btnTypeRound.setImageResource(R.drawable.type_digital_enable_orange);	
				}
				selectedType = UserConfig.GagueType.CLOCK;
				break;
			case R.id.btnText:
				if(accentColorNum==0){
					btnTypeText.setImageResource(R.drawable.type_digital_number_enable);
				}else{
					btnTypeText.setImageResource(R.drawable.type_digital_number_enable_orange);	
				}
				selectedType = UserConfig.GagueType.TEXTDISPLAY;
				break;
			default: 
				selectedType = UserConfig.GagueType.EMPTY;
				break;
			}
							
		}
	};
	
	private View.OnClickListener dialogNavClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View t) {
			switch(t.getId()){
			case R.id.dialogCancel:
				dismiss();
				break;
			case R.id.dialogOK:
				
				// Without a selected row the button does nothing and the dialog stays open.
				if(currentSelect>-1 && currentSelect<inputItemModelList.size()){
					float alertValue;
					float maxValue;
					// An empty field stores 999999 as "no value". init shows only values below
					// 999998, so this value comes back as a blank field. Text that is not a number,
					// such as a lone sign or point, is rejected and the dialog stays open.
					try {
						if(TextUtils.isEmpty(etAlert.getText().toString()))
							alertValue = 999999;
						else
							alertValue = Float.valueOf(etAlert.getText().toString());
						if(TextUtils.isEmpty(etMax.getText().toString()))
							maxValue = 999999;
						else
							maxValue = Float.valueOf(etMax.getText().toString());
					} catch (NumberFormatException e) {
						break;
					}
					ChannelDescription cd = inputItemModelList.get(currentSelect).description;
					// The slot, type and values reach the fragment before dismiss; selectedType is
					// whatever the type buttons last set.
					frameFragment.onGagueChange(slotNUM, selectedType, cd.getChannelID(),alertValue,maxValue);
					dismiss();
				}
				break;
			}
		}
	};

	
	public InputDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	int channelID;
	
	ListView listView;
	List<InputItemModel> inputItemModelList;
	InputListAdapter adapter;
	
	/**
	 * type must not be null, since it is compared with equals. An alert or max of 999998 or more
	 * leaves its field blank.
	 */
	public void init(int channelID, int slotNUM,float alert, float max, GridLayoutManager.FrameFragment frameFragment, UserConfig.GagueType type) {
		setContentView(R.layout.dialog_input);
		// Read first because the performClick calls below draw the buttons in the accent colour.
		accentColorNum = UserConfig.getAccentColorNum(context);
		this.channelID = channelID;
		this.slotNUM = slotNUM;
		this.frameFragment = frameFragment;
		
		Typeface typeface = Typeface
				.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF");
		etAlert = (EditText)findViewById(R.id.alertValue);
		etAlert.setTypeface(typeface);
		if(alert<999998)
			etAlert.setText(String.valueOf(alert));
			
		etMax = (EditText)findViewById(R.id.maxValue);
		etMax.setTypeface(typeface);
		if(max<999998)
			etMax.setText(String.valueOf(max));
		
		btnCancel = (TextView)findViewById(R.id.dialogCancel);
		btnOK = (TextView)findViewById(R.id.dialogOK);
		titleKind = (TextView)findViewById(R.id.kind);
		titleType = (TextView)findViewById(R.id.type);

		btnCancel.setOnClickListener(dialogNavClickListener);
		btnOK.setOnClickListener(dialogNavClickListener);
		
		btnCancel.setTypeface(typeface);
		btnOK.setTypeface(typeface);
		titleKind.setTypeface(typeface);
		titleType.setTypeface(typeface);

		btnTypeAxis = (ImageView)findViewById(R.id.btnAxis);
		btnTypeRound = (ImageView)findViewById(R.id.btnRound);
		btnTypeText = (ImageView)findViewById(R.id.btnText);
		
		btnTypeAxis.setOnClickListener(typeClickListener);
		btnTypeRound.setOnClickListener(typeClickListener);
		btnTypeText.setOnClickListener(typeClickListener);
		
		listView = (ListView)findViewById(R.id.inputsList);
		selectedType = UserConfig.GagueType.EMPTY;
		// Makes the text display the default: when type is EMPTY none of the later clicks fire, so
		// TEXTDISPLAY stays selected.
		btnTypeText.performClick();
		loadList();
		
		if(accentColorNum==0){
			etAlert.setBackgroundResource(R.drawable.edittext_blue_background);
			etAlert.setTextColor(UserConfig.colorBLUE);
			etMax.setBackgroundResource(R.drawable.edittext_blue_background);
			etMax.setTextColor(UserConfig.colorBLUE);
			
		}else{
			etAlert.setBackgroundResource(R.drawable.edittext_orange_background);
			etAlert.setTextColor(UserConfig.colorORANGE);
			etMax.setBackgroundResource(R.drawable.edittext_orange_background);
			etMax.setTextColor(UserConfig.colorORANGE);
		}
		
		if(type.equals(UserConfig.GagueType.CHART)){
			btnTypeAxis.performClick();
		}
		if(type.equals(UserConfig.GagueType.CLOCK)){
			btnTypeRound.performClick();
		}
		if(type.equals(UserConfig.GagueType.TEXTDISPLAY)){
			btnTypeText.performClick();
		}
		// Marks the first row whose channel ID matches channelID; with no match currentSelect
		// keeps its earlier value, so OK stays inactive on a fresh dialog. Only the model flag is
		// set here, not the ListView checked state.
		for(int i=0;i<inputItemModelList.size();i++){
			if(inputItemModelList.get(i).description.getChannelID() == channelID){
				inputItemModelList.get(i).isSelected =true;
				currentSelect = i;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Builds one unselected model per channel description, in the manager's list order, and
	 * attaches the adapter and click listener; listView must already be found.
	 */
	private void loadList(){
		AIMConnector con = AIMConnector.getInstance();
		ChannelManager mgr = con.getChannelManager();
		mgr.getChannelDescById(channelID);
		inputItemModelList = new ArrayList<InputItemModel>();
		for (ChannelDescription channelDescription : mgr.getChannelDescriptionList()) {
			inputItemModelList.add(new InputItemModel(channelDescription, false));
		}
		adapter = new InputListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Clears every row's flag and checked state before setting the clicked row, so at most one row
	 * is selected.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for(int j=0;j<inputItemModelList.size();j++){
				inputItemModelList.get(j).isSelected = false;
				listView.setItemChecked(j, false);
			}
			inputItemModelList.get(position).isSelected = true;
			listView.setItemChecked(position,true);
			currentSelect = position;
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Reads inputItemModelList directly, so notifyDataSetChanged must follow any change to the
	 * flags or the list for rows to redraw.
	 */
	class InputListAdapter extends BaseAdapter{

		public InputListAdapter(){
			}
			
			@Override
			public int getCount() {
				return inputItemModelList.size();
			}
			
			@Override
			public InputItemModel getItem(int pos) {
				return inputItemModelList.get(pos);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Rows are always InputItemView, so a recycled view can be cast back and refilled with
			 * this position's label, selection, accent colour and channel ID.
			 */
			@Override
			public View getView(int position, View convertedView, ViewGroup parent) {
				
				InputItemView inputItemView;
				
				if ( convertedView != null )
		            inputItemView = (InputItemView) convertedView;
		        else
		        	inputItemView = new InputItemView( context );
			
				inputItemView.loadData(inputItemModelList.get(position).description.toString(),inputItemModelList.get(position).isSelected,accentColorNum, inputItemModelList.get(position).description.getChannelID());
				
				return inputItemView;
			}
		}
	
}
