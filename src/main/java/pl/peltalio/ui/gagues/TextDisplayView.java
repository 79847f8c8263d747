/*
 * Draws one channel's latest value as large centred text over a nine-patch border, with the
 * channel description and unit in smaller text below it. update stores the ChannelData and
 * requests a redraw. The first onDraw after data arrives reads the unit settings, sizes the text
 * from the view's current dimensions and prepares the paints, and later frames reuse those
 * results. Each frame may convert the value to other units, formats it using the channel's divider
 * and precision, and blinks it red while the scaled raw value is above the gauge alert.
 */
package pl.peltalio.ui.gagues;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import pl.peltalio.UserConfig;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.emudash.R;

public class TextDisplayView extends GagueUI {

    Paint paintValue;
    Paint paintUnit;

    String unit;

    /**
     * When 0, the raw channel value is shown; any other value lets convertingFun pick a
     * conversion.
     */
    int unitsFrom = 0;

    /**
     * Centre of the view, used as the anchor for both lines of text.
     */
    Point absoluteZero;

    String valueToShow;

    int layoutW;
    int layoutH;

    int valueTextSize;
    int unitTextSize;
    int valueOffset;
    int unitOffset;

    NinePatchDrawable ninePatchDrawable;

    ChannelData csd;

    /**
     * isDataLoaded is set by update; isDataRdyToShow is set once the one-time sizing has run.
     */
    boolean isDataLoaded = false;
    boolean isDataRdyToShow = false;

    float alert;
    float currentValue;

    /**
     * Conversion id from UserConfig; 0 means no conversion applies to this unit.
     */
    int convertingFun = 0;

    public TextDisplayView(Context context) {
        this(context, null);
    }

    public TextDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void initUI() {
        // These objects are filled in later by callculateSizes and setupPaints.
        paintValue = new Paint();
        paintUnit = new Paint();
        absoluteZero = new Point();
    }

    /**
     * Stores current channel data and invalidates draw
     *
     * @param csd
     *            new channel values
     */
    @Override
    public void update(ChannelData csd) {
        // onDraw relies on this stored reference, and getUnits reads it during the first draw.
        this.csd = csd;
        invalidate();
        if (!isDataLoaded)
            isDataLoaded = true;

    }

    private void setupPaints() {
        paintValue.setColor(Color.WHITE);
        paintValue.setAntiAlias(true);
        paintValue.setTypeface(Typeface.createFromAsset(getContext()
                .getAssets(), "fonts/LCDML___.TTF"));
        // Copies colour, anti-aliasing and typeface, so both text sizes must be set after this
        // copy; the value paint's colour is changed later by the alert while the unit paint stays
        // white.
        paintUnit.set(paintValue);
        paintValue.setTextSize(valueTextSize);
        paintUnit.setTextSize(unitTextSize);
    }

    private void callculateSizes() {
        getUnits();
        layoutW = getWidth();
        layoutH = getHeight();
        absoluteZero.set((int) (layoutW * 0.5f), (int) (layoutH * 0.5f));
        // For example, a height of 180 gives a value size of 90, a unit size of 20, a value offset
        // of 22 and a unit offset of 70.
        valueTextSize = layoutH / 2;
        unitTextSize = layoutH / 9;
        valueOffset = valueTextSize / 4;
        unitOffset = (int) (unitTextSize * 3.5f);
        ninePatchDrawable = (NinePatchDrawable) getContext().getResources()
                .getDrawable(R.drawable.borders);
        ninePatchDrawable.setBounds(new Rect(0, 0, layoutW, layoutH));
        setupPaints();
    }

    private void getUnits() {
        // When unitsFrom is 1, the channel's unit string selects a conversion, and a non-zero
        // result also replaces the displayed unit text.
        unitsFrom = UserConfig.getUnit(getContext());
        unit = csd.getDescription().getUnit();

        if (unitsFrom == 1) {
            convertingFun = UserConfig.getUnitConvFun(csd.getDescription()
                    .getUnit());

            if (convertingFun != 0)
                unit = UserConfig.getUnitText(convertingFun);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDataLoaded) {
            // Sizes come from the view dimensions at this first draw and are not recomputed
            // afterwards.
            if (!isDataRdyToShow) {
                // On the first run, callculate and setup
                // sizes for all elements
                callculateSizes();
                isDataRdyToShow = true;
            }
            ninePatchDrawable.draw(canvas);

            alert = this.getGagueAlert();

            // The threshold is compared with the unconverted value in the channel's own units,
            // scaled by the divider.
            if (((float) csd.getLastVal() / csd.getDescription().getDivider()) > alert) {
                // Switches between red and white every 200 ms, but only when a redraw happens.
                if (((System.currentTimeMillis() / 200) % 2) == 0) {
                    paintValue.setColor(Color.RED);
                } else {
                    paintValue.setColor(Color.WHITE);
                }
            } else {
                paintValue.setColor(Color.WHITE);
            }

            if (unitsFrom == 0) {
                currentValue = csd.getLastVal();
            } else {
                switch (convertingFun) {
                    case 0:
                        currentValue = csd.getLastVal();
                        break;
                    case UserConfig.CONV_FUN_KPA_2_PSI:
                        currentValue = UserConfig.convertkPa2PSI(csd.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_BAR_2_PSI:
                        currentValue = UserConfig.convertBar2PSI(csd.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_KMH_2_MPH:
                        currentValue = UserConfig.convertKmh2Mph(csd.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_C_2_F:
                        // Divides the raw value by the divider to get real degrees, converts them,
                        // then multiplies back so that the shared division below still applies.
                        currentValue = UserConfig.convertCtoF((float) csd.getLastVal() / csd.getDescription().getDivider()) * csd.getDescription().getDivider();
                        break;
                    default:
                        break;
                }
            }

            // The default text is the whole-number part; for example, 853 with a divider of 1
            // shows "853".
            valueToShow = String.valueOf((int) (currentValue / csd
                    .getDescription().getDivider()));

            // With a divider of 10 and precision 1, a value of 853 becomes "85.3"; precision 2 or
            // 3 gives two decimals, and any other precision keeps the whole-number text.
            if (csd.getDescription().getDivider() != 1) {
                if ((csd.getDescription().getPrecision() == 0)
                        || (csd.getDescription().getPrecision() == 1)) {
                    valueToShow = String
                            .format("%.1f", currentValue
                                    / csd.getDescription().getDivider());
                }
                if ((csd.getDescription().getPrecision() == 2)
                        || (csd.getDescription().getPrecision() == 3)) {
                    valueToShow = String
                            .format("%.2f", currentValue
                                    / csd.getDescription().getDivider());
                }
            }

            // Centres the text horizontally by subtracting half its measured width; the baseline
            // sits below the centre by valueOffset.
            canvas.drawText(valueToShow,
                    absoluteZero.x - paintValue.measureText(valueToShow) / 2,
                    absoluteZero.y + valueOffset, paintValue);

            // The label text is measured the same way so it is centred, and it is placed
            // unitOffset below the centre.
            canvas.drawText(csd.getDescription().toString() + " [" + unit
                            + "]",
                    absoluteZero.x
                            - paintUnit
                            .measureText(csd.getDescription().toString()
                                    + " [" + unit + "]") / 2,
                    absoluteZero.y + unitOffset, paintUnit);
        }
    }
}
