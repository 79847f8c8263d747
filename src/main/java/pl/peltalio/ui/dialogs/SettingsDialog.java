/*
 * Shows a settings screen where the user picks an accent colour (blue or orange), a unit system
 * (EU or USA) and one of three display modes for one layout frame. The hosting Context must
 * implement both OnSettingsClick and LayoutSelectionResult, because the constructor and the accept
 * handler cast it to each. After construction, initView must be called before the dialog is shown:
 * it inflates the layout, reads the stored colour and unit from UserConfig, wires every control to
 * onClick and paints the initial checkbox and mode images. Choices stay in fields until accept,
 * which reports the frame and mode to the host and writes the colour and unit back to UserConfig.
 */
package pl.peltalio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import pl.peltalio.UserConfig;
import pl.peltalio.emudash.LayoutSelectionResult;
import pl.peltalio.emudash.R;

public class SettingsDialog extends Dialog implements View.OnClickListener {
    int mode = 0; // 0 - 1b2s 1 - 6s 2 - 2s1b
    /**
     * Layout frame number given to initView; nothing here changes it, and it is passed back to
     * onLayoutSelectionResult on accept.
     */
    int frameNum = 0;
    int selectedColor = 0; // 0 - blue 1 - orange
    /**
     * 0 checks EU and 1 checks USA; it is seeded from UserConfig in initView and written back only
     * on accept.
     */
    int selectedUnit = 0;
    int accentColor;
    Context context;
    TextView tvDisplayColor;
    TextView tvDisplayMode;
    TextView tvCancel;
    TextView tvAccept;
    TextView tvUnits;
    TextView tvDisconnect;
    Button rbBlue;
    Button rbOrange;
    Button rbEU;
    Button rbUSA;
    ImageView ivMode2S1B;
    ImageView ivMode6S;
    ImageView ivMode1B2S;
    /**
     * The host Context itself, cast in the constructor; a Context that does not implement
     * OnSettingsClick makes the constructor throw ClassCastException.
     */
    OnSettingsClick onSettingsClick;

    public SettingsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.onSettingsClick = (OnSettingsClick) context;
    }


    /**
     * Callbacks the host must implement: onDisconnectClick fires from the disconnect control
     * without closing the dialog, and onSaveSettingsClick fires after accepted settings are stored
     * and the dialog is dismissed.
     */
    public interface OnSettingsClick {
        void onDisconnectClick();

        void onSaveSettingsClick();
    }

    /**
     * Every view field is null until this runs. laytoutNum is kept for the accept callback, and
     * mode is the display mode to highlight first (0, 1 or 2; other values are stored but
     * highlight no image). Colour and unit choices left from a cancelled session are dropped
     * because both are reread from UserConfig here.
     */
    public void initView(int laytoutNum, int mode) {
        setContentView(R.layout.dialog_settings);
        this.frameNum = laytoutNum;
        accentColor = UserConfig.getAccentColor(context);
        selectedColor = UserConfig.getAccentColorNum(context);
        selectedUnit = UserConfig.getUnit(context);
        tvDisplayColor = findViewById(R.id.settingsDisplayColor);
        tvDisplayMode = findViewById(R.id.settingsDisplayMode);
        tvCancel = findViewById(R.id.settingsCancel);
        tvAccept = findViewById(R.id.settingsAccept);
        tvUnits = findViewById(R.id.settingsUnits);
        tvDisconnect = findViewById(R.id.settingsDisconnect);
        ivMode2S1B = findViewById(R.id.settings2S1B);
        ivMode6S = findViewById(R.id.settings6S);
        ivMode1B2S = findViewById(R.id.settings1B2S);
        rbBlue = findViewById(R.id.settingsBlue);
        rbOrange = findViewById(R.id.settingsOrange);
        rbEU = findViewById(R.id.settingsEU);
        rbUSA = findViewById(R.id.settingsUSA);
        // All controls share this dialog as their listener, so onClick tells them apart by view
        // id.
        tvAccept.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDisconnect.setOnClickListener(this);
        ivMode2S1B.setOnClickListener(this);
        ivMode6S.setOnClickListener(this);
        ivMode1B2S.setOnClickListener(this);
        rbBlue.setOnClickListener(this);
        rbOrange.setOnClickListener(this);
        rbEU.setOnClickListener(this);
        rbUSA.setOnClickListener(this);

        // set fonts
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF");
        tvDisplayColor.setTypeface(font);
        tvDisplayMode.setTypeface(font);
        tvCancel.setTypeface(font);
        tvAccept.setTypeface(font);
        tvDisconnect.setTypeface(font);
        tvUnits.setTypeface(font);
        rbBlue.setTypeface(font);
        rbOrange.setTypeface(font);
        rbEU.setTypeface(font);
        rbUSA.setTypeface(font);
        // performClick goes through onClick, which sets selectedColor to the stored value and
        // redraws the two colour checkboxes; the unit checkboxes and the mode image are drawn
        // afterwards, so they use that colour.
        if (selectedColor == 0) {
            rbBlue.performClick();
        } else {
            rbOrange.performClick();
        }
        refreshDrawablesUnits();
        setActiveMode(mode);
    }

    /**
     * Swaps only the two colour checkboxes between enabled and disabled images; the unit
     * checkboxes and the mode image keep their colour until refreshDrawablesUnits or setActiveMode
     * next runs.
     */
    private void refreshDrawablesColors() {
        if (selectedColor == 0) {
            rbBlue.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_blue), null, null, null);
            rbOrange.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_orange), null, null, null);

        } else {
            rbBlue.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_blue), null, null, null);
            rbOrange.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_orange), null, null, null);
        }
    }

    /**
     * Picks one of four image pairs: selectedColor chooses blue or orange artwork and selectedUnit
     * chooses which of EU and USA is checked. For example, colour 1 with unit 1 shows EU disabled
     * orange and USA enabled orange.
     */
    private void refreshDrawablesUnits() {
        if (selectedColor == 0) {
            if (selectedUnit == 0) {
                rbEU.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_blue), null, null, null);
                rbUSA.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_blue), null, null, null);
            } else {
                rbEU.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_blue), null, null, null);
                rbUSA.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_blue), null, null, null);
            }
        } else {
            if (selectedUnit == 0) {
                rbEU.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_orange), null, null, null);
                rbUSA.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_orange), null, null, null);
            } else {
                rbEU.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_disable_orange), null, null, null);
                rbUSA.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_enable_orange), null, null, null);
            }
        }

    }

    /**
     * Records the mode and switches only that mode's image to its active version in the current
     * colour. It leaves the other two images alone, so onClick calls disableAllModeButtons first.
     * A mode outside 0 to 2 is stored but changes no image.
     */
    private void setActiveMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                if (selectedColor == 0)
                    ivMode1B2S.setImageResource(R.drawable.type_big1_active_blue);
                else
                    ivMode1B2S.setImageResource(R.drawable.type_big1_active_orange);
                break;
            case 1:
                if (selectedColor == 0)
                    ivMode6S.setImageResource(R.drawable.type_6_active_blue);
                else
                    ivMode6S.setImageResource(R.drawable.type_6_active_orange);
                break;
            case 2:
                if (selectedColor == 0)
                    ivMode2S1B.setImageResource(R.drawable.type_big_3_active_blue);
                else
                    ivMode2S1B.setImageResource(R.drawable.type_big_3_active_orange);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are compared in a switch, which requires the R.id values to be compile-time
        // constants.
        switch (v.getId()) {
            case R.id.settingsBlue:
                selectedColor = 0;
                refreshDrawablesColors();
                break;
            case R.id.settingsOrange:
                selectedColor = 1;
                refreshDrawablesColors();
                break;
            case R.id.settings1B2S:
                disableAllModeButtons();
                setActiveMode(0);
                break;
            case R.id.settings6S:
                disableAllModeButtons();
                setActiveMode(1);
                break;
            case R.id.settings2S1B:
                disableAllModeButtons();
                setActiveMode(2);
                break;
            case R.id.settingsEU:
                selectedUnit = 0;
                refreshDrawablesUnits();
                break;
            case R.id.settingsUSA:
                selectedUnit = 1;
                refreshDrawablesUnits();
                break;
            case R.id.settingsCancel:
                this.dismiss();
                break;
            case R.id.settingsAccept:
                // The mode reported is the last one clicked, or the initView value if none was
                // clicked.
                LayoutSelectionResult layoutSelection = (LayoutSelectionResult) context;
                layoutSelection.onLayoutSelectionResult(this.frameNum, this.mode);
                // Colour and unit reach UserConfig only here; cancelling leaves the stored values
                // as they were.
                UserConfig.setAccentColorNum(context, selectedColor);
                UserConfig.setUnit(context, selectedUnit);
                this.dismiss();
                // Called last, after the values are written and the dialog is dismissed, so the
                // host finds the new colour and unit in UserConfig when it handles the save.
                onSettingsClick.onSaveSettingsClick();
                break;
            case R.id.settingsDisconnect:
                // Neither dismisses the dialog nor stores any choice.
                onSettingsClick.onDisconnectClick();
                break;

        }
    }

    /**
     * Resets all three mode images to their disabled artwork before setActiveMode highlights one
     * of them.
     */
    private void disableAllModeButtons() {
        ivMode1B2S.setImageResource(R.drawable.type_big_1_disabled);
        ivMode2S1B.setImageResource(R.drawable.type_big_3_disabled);
        ivMode6S.setImageResource(R.drawable.type_6_disable);
    }
}
