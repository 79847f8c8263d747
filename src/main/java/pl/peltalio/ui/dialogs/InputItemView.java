/*
 * List row showing a channel name in the LCD font beside a checkbox image. The adapter calls
 * loadData each time the row is bound, reusing one view for many positions.
 */
package pl.peltalio.ui.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.peltalio.emudash.R;

public class InputItemView extends RelativeLayout {

	int id;
	TextView name;
	ImageView checkBox;
	boolean isSelected;

	public InputItemView(Context context) {
		this(context, null);
	}

	public InputItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InputItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.input_item_view, this);
		name = (TextView) findViewById(R.id.inputName);
		checkBox = (ImageView) findViewById(R.id.checkBox);
		name.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/LCDML___.TTF"));
	}

	public void loadData(String name, boolean isSelected, int colorNum, int id) {
		// An empty or null name leaves the row unchanged, so a recycled view keeps the previous
		// row's text, ID and checkbox.
		if (!TextUtils.isEmpty(name)) {
			this.id = id;
			this.name.setText(name);
			this.isSelected = isSelected;

			// colorNum 0 picks the blue checkbox pair, any other value the orange pair; isSelected
			// then picks enabled or disabled within it.
			if (colorNum == 0) {
				if (isSelected) {
					checkBox.setImageResource(R.drawable.checkbox_enable_blue);
				} else {
					checkBox.setImageResource(R.drawable.checkbox_disable_blue);
				}
			} else {
				if (isSelected) {
					checkBox.setImageResource(R.drawable.checkbox_enable_orange);
				} else {
					checkBox.setImageResource(R.drawable.checkbox_disable_orange);
				}
			}
		}
	}
}
