/*
 * Shows up to eleven error icons driven by the bits of data channel 255. initUI inflates the
 * layout, hides every icon, makes one flag per icon and attaches to the channel, which calls
 * update at once. Each update sets flag n from bit n of the channel value and shows only the icons
 * whose flag is set. A tap opens a fullscreen dialog given those flags.
 */
package pl.peltalio.ui.gagues;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import pl.peltalio.channels.ChannelData;
import pl.peltalio.emudash.R;
import pl.peltalio.ui.dialogs.ErrorsDialog;

public class ErrorPresenter extends GagueUI implements View.OnClickListener {

	private static final int ERROR_CHANNEL_ID = 255;
	View tri;
	int[] imageViewsIDs;
	ImageView[] imageViews;

	public ErrorPresenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ErrorPresenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ErrorPresenter(Context context) {
		super(context);
	}

	@Override
	protected void initUI() {
		tri = inflate(getContext(), R.layout.error_prsenter, null);
		addView(tri);
		tri.setOnClickListener(this);

		imageViewsIDs = new int[]{R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6, R.id.e7, R.id.e8, R.id.e9, R.id.e10, R.id.e11};
		// Icons follow the id order, so bit n maps to imageViews[n], e1 being bit 0.
		imageViews = new ImageView[]{(ImageView) tri.findViewById(imageViewsIDs[0]), (ImageView) tri.findViewById(imageViewsIDs[1]), (ImageView) tri.findViewById(imageViewsIDs[2]), (ImageView) tri.findViewById(imageViewsIDs[3]), (ImageView) tri.findViewById(imageViewsIDs[4]),
				(ImageView) tri.findViewById(imageViewsIDs[5]), (ImageView) tri.findViewById(imageViewsIDs[6]), (ImageView) tri.findViewById(imageViewsIDs[7]), (ImageView) tri.findViewById(imageViewsIDs[8]),
				(ImageView) tri.findViewById(imageViewsIDs[9]), (ImageView) tri.findViewById(imageViewsIDs[10])};

		for (ImageView iv : imageViews) {
			iv.setVisibility(View.GONE);
		}

		errors = new boolean[imageViews.length];

		// init must be set before attaching, because attachToDataChannel calls update straight
		// away.
		init = true;

		attachToDataChannel(ERROR_CHANNEL_ID);
	}

	/**
	 * No initializers here: initUI runs inside the superclass constructor, and an initializer
	 * would run afterwards and reset what it set.
	 */
	boolean init;
	boolean[] errors;
	int mask;
	int slot;
	int val;

	@Override
	public void update(ChannelData data) {
		if (init) {
			mask = 0x00000001;
			slot = 0;
			val = data.getLastVal();
			// One error flag per bit of the channel value
			while (slot < 16 && slot < imageViews.length) {
				errors[slot] = ((val & mask) != 0);
				slot++;
				mask <<= 1;
			}
			for (int b = 0; b < errors.length; b++)
				if (errors[b]) {
					imageViews[b].setVisibility(View.VISIBLE);
				} else {
					imageViews[b].setVisibility(View.GONE);
				}
		}
	}

	@Override
	public void onClick(View v) {
		ErrorsDialog errorsDialog = new ErrorsDialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		errorsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		errorsDialog.show();
		errorsDialog.init(errors);
	}
}
