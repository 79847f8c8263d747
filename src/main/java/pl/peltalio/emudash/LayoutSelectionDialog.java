/*
 * Dialog fragment that lets the user pick one of three frame layouts, numbered 0 to 2, for one
 * desktop frame. onCreate reads the frame number and its current layout number from the arguments
 * bundle. onCreateView pre-checks the radio button for the current layout. A change of selection
 * reports the new number to the hosting activity through LayoutSelectionResult and then dismisses
 * the dialog.
 */
package pl.peltalio.emudash;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class LayoutSelectionDialog extends DialogFragment
{
    public static final String ARG_CURRENT_FRAME_NUM = "curFrameNum";
    public static final String ARG_CURRENT_FRAME_LAYOUT = "curFrameLayout";

    int frameNum;
    int frameLayout;

    private Activity parentActivity;
    RadioButton select_2x1big;
    RadioButton select_6small;
    RadioButton select_1bigx2;

    RadioGroup layoutSelectGroup;

    protected ViewGroup mRootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before the dialog is created, since these calls read
        // from it directly.
        frameNum = getArguments().getInt(ARG_CURRENT_FRAME_NUM);
        frameLayout = getArguments().getInt(ARG_CURRENT_FRAME_LAYOUT);

        Log.e("EMUDash", "Get current frame = " + frameNum + " setupid = " + Integer.toHexString(frameLayout) );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A transparent window background lets the layout float over the frame, and tapping
        // outside the dialog cancels it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        mRootView = (ViewGroup) inflater.inflate(R.layout.layout_select, container, false);
        select_2x1big = (RadioButton) mRootView.findViewById(R.id.radio_1x2);
        select_6small = (RadioButton) mRootView.findViewById(R.id.radio_6x1);
        select_1bigx2 = (RadioButton) mRootView.findViewById(R.id.radio_2x1);
        layoutSelectGroup = (RadioGroup) mRootView.findViewById(R.id.layout_select_group);


        // Checks the button for the current layout and gives only that button a close-on-click
        // listener, because clicking an already checked radio button fires no checked-change
        // event. A layout number outside 0 to 2 leaves nothing checked.
        switch (frameLayout)
        {
            case 0:
                layoutSelectGroup.check(select_2x1big.getId());
                select_2x1big.setOnClickListener(new CloseDialogClick());
                break;

            case 1:
                layoutSelectGroup.check(select_6small.getId());
                select_6small.setOnClickListener(new CloseDialogClick());
                break;

            case 2:
                layoutSelectGroup.check(select_1bigx2.getId());
                select_1bigx2.setOnClickListener(new CloseDialogClick());
                break;
        }

        // Installed after the initial check above, so pre-selecting the current layout does not
        // report a result.
        layoutSelectGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                Log.e("LayoutSelect", "checkedId: "+checkedId);
                // The hosting activity must implement LayoutSelectionResult, otherwise this cast
                // throws ClassCastException.
                LayoutSelectionResult result = (LayoutSelectionResult) getActivity();

                // Maps button ids to layout numbers: radio_1x2 to 0, radio_6x1 to 1 and radio_2x1
                // to 2. For example, picking radio_6x1 on frame 3 reports (3, 1).
                switch (checkedId)
                {
                    case R.id.radio_1x2:
                            result.onLayoutSelectionResult(frameNum, 0); /*  hardcoded - fix this later  */
                            break;
                    case R.id.radio_6x1:
                        result.onLayoutSelectionResult(frameNum, 1);
                        break;
                    case R.id.radio_2x1:
                        result.onLayoutSelectionResult(frameNum, 2);
                        break;
                }
                dismiss();
            }
        });

        return  mRootView;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    /**
     * Closes the dialog when the already selected layout is clicked again.
     */
    class CloseDialogClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    }
}
