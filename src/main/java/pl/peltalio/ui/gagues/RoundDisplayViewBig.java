/*
 * Turns the latest ChannelData reading into a gauge face: tick marks on an arc around a point
 * below the view's middle, labels on the major ticks, the current value in large text and the
 * channel name with its unit beneath. update only stores the reading and invalidates, and onDraw
 * does the work. On the first draw after data arrives, onDraw measures the view with
 * calculateSizes and then builds the tick list with prepareDataToShow, which needs that radius and
 * centre. Every draw after that calls refreshDataToShow to recompute the value and each tick's
 * colour state before painting.
 */
package pl.peltalio.ui.gagues;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import pl.peltalio.UserConfig;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.emudash.R;

/**
 * Round gauge that draws a ring of tick lines over a 220° sweep, labels on major ticks, the
 * current value and the channel name with its unit. Geometry and dots are built on the first draw
 * that has data. Every draw then restates the value and the dots.
 */
public class RoundDisplayViewBig extends GagueUI {
    /**
     * Scratch holder for the state chosen for one tick inside refreshDataToShow; its value between
     * draws has no meaning.
     */
    int state = RoundDisplayDotModel.NORMAL;
    int layoutW;
    int layoutH;
    /**
     * Conversion code from UserConfig for the channel's unit, with 0 meaning none; it is only set
     * when unitsFrom is 1.
     */
    int convertingFun = 0;
    /**
     * Arc radius in pixels, half the shorter side of the view; every size in calculateSizes is a
     * fraction of it.
     */
    int distance;
    int smallDotSize;
    int bigDotSize;
    int textDotOffset;
    int textDotSize;
    float textDotDiv2;
    int precision;
    int paintMainSmallStroke;
    int paintMainBigStroke;
    int paintMainValueSize;
    int paintMainUnitSize;
    int accentColor;
    int darkRed;
    /**
     * Extra divisor applied only to tick labels; for example a tick value of 3000 with a divider
     * of 1000 is labelled 3.
     */
    int displayDivider;
    /**
     * Unit preference read from UserConfig; a value of 1 turns on the conversion path in getUnits,
     * prepareDataToShow and refreshDataToShow.
     */
    int unitsFrom = 0;
    float distanceDiv55;
    float distanceDiv14;
    float currentValue;
    /**
     * Divider from the channel description; raw readings and range limits are scaled by it, and
     * display values are divided by it.
     */
    float dividerValue;
    float tickValue;
    float maxValue;
    float minValue;
    float alert;
    double angleSingle;
    /**
     * Sweep of the arc in degrees; the 40 degrees beyond a half circle are split evenly, 20 below
     * each side.
     */
    double angleRange = 220;
    BlurMaskFilter blur;
    Paint paintMain, paintEffect, paintText;
    Point absoluteZero;
    ChannelData data;
    String unit;
    String valueToShow;
    /**
     * Set by the first update; until then onDraw paints nothing, because data is still null.
     */
    boolean isDataLoaded = false;
    /**
     * Latch so that sizes and ticks are built only once, from the view size seen at the first draw
     * with data.
     */
    boolean isDataRdyToShow = false;
    /**
     * Ticks in arc order starting from the minimum; prepareDataToShow rebuilds the list and
     * refreshDataToShow restates it on each draw.
     */
    List<RoundDisplayDotModel> dotsList = new ArrayList<>();
    NinePatchDrawable ninePatchDrawable;

    public RoundDisplayViewBig(Context context) {
        this(context, null);
    }

    public RoundDisplayViewBig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundDisplayViewBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clearing this flag lets onDraw run for this view.
        setWillNotDraw(false);
        accentColor = UserConfig.getAccentColor(context);
    }

    @Override
    protected void initUI() {
        paintMain = new Paint();
        paintEffect = new Paint();
        paintText = new Paint();
        absoluteZero = new Point();
        darkRed = Color.parseColor("#990000");
        // The paints must exist before setupPaints copies paintMain into paintText.
        setupPaints();

    }

    @Override
    public void update(ChannelData data) {
        // Only stores the reading and schedules a redraw; all computation waits for onDraw.
        this.data = data;
        invalidate();
        if(!isDataLoaded) {
            isDataLoaded = true;
        }
    }

    private void setupPaints() {
        paintMain.setAntiAlias(true);
        paintMain.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF"));
        // Copied after the typeface is set, so tick labels share the font and anti-aliasing, and
        // then given their own grey colour.
        paintText.set(paintMain);
        paintText.setColor(Color.parseColor("#9f9f9f"));
    }

    private void getUnits() {
        // unit starts as the channel's own unit; with conversion on and a non-zero conversion code
        // it is replaced by the converted unit's text.
        unitsFrom = UserConfig.getUnit(getContext());
        unit = data.getDescription().getUnit();
        if(unitsFrom == 1) {
            convertingFun = UserConfig.getUnitConvFun(data.getDescription().getUnit());
            if (convertingFun != 0) {
                unit = UserConfig.getUnitText(convertingFun);
            }
        }
    }

    private void prepareDataToShow() {
        // Must run first, because the switch below depends on the unitsFrom and convertingFun
        // values it sets.
        getUnits();
        currentValue = data.getLastVal();
        dividerValue = data.getDescription().getDivider();
        // Tick spacing and range limits are scaled by the divider so they are in the same units as
        // the raw reading.
        tickValue = data.getDescription().getTick() * dividerValue;
        // If getGagueMax returns more than 999998, the channel's own maximum is used, scaled by
        // the divider; a smaller value is used as given, without the divider.
        maxValue = getGagueMax() > 999998 ? data.getDescription().getGaugeMax() * dividerValue : getGagueMax();
        minValue = data.getDescription().getGaugeMin() * dividerValue;
        precision = data.getDescription().getPrecision();
        displayDivider = data.getDescription().getGaugeDiv();
        if(unitsFrom == 1) {
            switch (convertingFun) {
                case UserConfig.CONV_FUN_KPA_2_PSI:
                    maxValue = UserConfig.convertkPa2PSI(maxValue);
                    minValue = UserConfig.convertkPa2PSI(minValue);
                    currentValue = UserConfig.convertkPa2PSI(currentValue);
                    break;
                case UserConfig.CONV_FUN_C_2_F:
                    // Unlike the other cases, this one unscales the limits before converting and
                    // scales the result back afterwards.
                    maxValue = UserConfig.convertCtoF(maxValue / dividerValue) * dividerValue;
                    minValue = UserConfig.convertCtoF(minValue / dividerValue) * dividerValue;
                    currentValue = UserConfig.convertCtoF(currentValue);
                    break;
                case UserConfig.CONV_FUN_KMH_2_MPH:
                    maxValue = UserConfig.convertKmh2Mph(maxValue);
                    minValue = UserConfig.convertKmh2Mph(minValue);
                    currentValue = UserConfig.convertKmh2Mph(currentValue);
                    break;
                case UserConfig.CONV_FUN_BAR_2_PSI:
                    maxValue = UserConfig.convertBar2PSI(maxValue);
                    minValue = UserConfig.convertBar2PSI(minValue);
                    currentValue = UserConfig.convertBar2PSI(currentValue);
                    break;
            }
        }

        // Cleared so that a rebuild never adds ticks on top of an old list.
        dotsList.clear();
        // Number of minor steps, ten per tick. For example, min 0, max 8000, tick 1000 and divider
        // 1 give a step of 100 and 80 steps, so each step spans 220/80 = 2.75 degrees.
        int numbersCount = (int) ((maxValue - minValue) / (tickValue / 10));
        angleSingle = angleRange / numbersCount;
        // The stride grows by one for each full 100 steps, which keeps the ring to at most about a
        // hundred ticks; with 80 steps the stride is 1 and 81 ticks are made.
        for (int i = 0; i <= numbersCount; i += (numbersCount/100)+1) {
            // Each tick gets its value in display units, its arc points and the NORMAL state; it
            // is major when its scaled value is an exact multiple of tickValue. In the example, i
            // = 10 gives value 1000, a major tick, at 2.75*10 - 20 = 7.5 degrees, and the sweep
            // runs from -20 to 200 degrees.
            dotsList.add(new RoundDisplayDotModel((((tickValue / 10) * i) + minValue) / dividerValue,
                    getItemPoints(angleSingle * i - (Math.abs(angleRange - 180) / 2),
                            ((((tickValue / 10) * i) + minValue) % tickValue) == 0), RoundDisplayDotModel.NORMAL, ((((tickValue / 10) * i) + minValue) % tickValue) == 0));
        }
    }

    private void refreshDataToShow() {
        // Recomputes the shown value from the latest reading on every draw, divided into display
        // units so it can be compared with the tick values; unitsFrom 0 skips conversion.
        if(unitsFrom == 0) {
            currentValue = data.getLastVal() / dividerValue;
        }
        else {
            switch (convertingFun) {
                case 0:
                    currentValue = data.getLastVal() / dividerValue;
                    break;
                case UserConfig.CONV_FUN_KPA_2_PSI:
                    currentValue = UserConfig.convertkPa2PSI(data.getLastVal() / dividerValue);
                    break;
                case UserConfig.CONV_FUN_C_2_F:
                    currentValue = UserConfig.convertCtoF(data.getLastVal() / dividerValue);
                    break;
                case UserConfig.CONV_FUN_KMH_2_MPH:
                    currentValue = UserConfig.convertKmh2Mph(data.getLastVal() / dividerValue);
                    break;
                case UserConfig.CONV_FUN_BAR_2_PSI:
                    currentValue = UserConfig.convertBar2PSI(data.getLastVal() / dividerValue);
                    break;
            }
        }
        // The alert threshold is read again on each draw and compared with tick values in display
        // units.
        alert = getGagueAlert();
        // dot states: NORMAL, ACTIVE = filled, ALERT = alert zone, ACTIVE_ALERT = alert zone filled
        for (int i = 0; i < dotsList.size(); i++) {
            // Ticks at or above the alert threshold use the alert colours, bright once the value
            // reaches them. Example: with alert 6000 and value 4500, tick 4000 is ACTIVE, 5000 is
            // NORMAL and 7000 is ALERT.
            if(dotsList.get(i).value >= alert) {
                state = RoundDisplayDotModel.ALERT;
                if (dotsList.get(i).value > currentValue) {
                    state = RoundDisplayDotModel.ALERT;
                } else {
                    state = RoundDisplayDotModel.ACTIVE_ALERT;
                }

            }
            else {
                if (dotsList.get(i).value > currentValue)
                    state = RoundDisplayDotModel.NORMAL;
                else {
                    state = RoundDisplayDotModel.ACTIVE;
                }
            }

            dotsList.get(i).state = state;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is painted until update has supplied data.
        if(isDataLoaded) {
            if(!isDataRdyToShow) {
                // Sizes are computed before the tick list because getItemPoints reads distance,
                // absoluteZero and the dot sizes.
                calculateSizes();
                prepareDataToShow();
                isDataRdyToShow = true;
            }
            refreshDataToShow();
            // The border background is painted first so that the ticks and text land on top of it.
            this.ninePatchDrawable.draw(canvas);
            for (RoundDisplayDotModel dot : dotsList) {
                if (dot.isBig) {
                    // Major ticks use the distance/29 width, thicker than the distance/60 width of
                    // minor ticks, and also get a label.
                    paintMain.setStrokeWidth(paintMainSmallStroke);
                    paintText.setTextSize(textDotSize);
                    // Labels are whole numbers when precision is 0 or the divider is 1, otherwise
                    // they show one decimal; for example 2500 with displayDivider 1000 at
                    // precision 1 shows 2.5.
                    if(precision == 0 || dividerValue == 1) {
                        valueToShow = String.valueOf((int) (dot.value / displayDivider));
                    }
                    else {
                        valueToShow = String.format("%.1f", dot.value / displayDivider);
                    }
                    // Centred horizontally on the label point by half the measured width, and
                    // lowered by half the text size.
                    canvas.drawText(valueToShow, dot.pointText.x - (paintText.measureText(valueToShow) / 2), dot.pointText.y + textDotDiv2, paintText);
                } else {
                    paintMain.setStrokeWidth(paintMainBigStroke);
                }
                switch (dot.state) {
                    case RoundDisplayDotModel.NORMAL:
                        paintMain.setColor(Color.WHITE);
                        break;
                    case RoundDisplayDotModel.ACTIVE:
                        paintMain.setColor(accentColor);
                        paintEffect.set(paintMain);
                        paintEffect.setMaskFilter(blur);
                        paintEffect.setStrokeWidth(paintMain.getStrokeWidth() * 1.5f);
                        canvas.drawLine(dot.pointOut.x, dot.pointOut.y, dot.pointIn.x, dot.pointIn.y, paintEffect);
                        break;
                    case RoundDisplayDotModel.ALERT:
                        paintMain.setColor(darkRed);
                        break;
                    case RoundDisplayDotModel.ACTIVE_ALERT:
                        paintMain.setColor(Color.RED);
                        paintEffect.set(paintMain);
                        paintEffect.setMaskFilter(blur);
                        paintEffect.setStrokeWidth(paintMain.getStrokeWidth() * 1.5f);
                        canvas.drawLine(dot.pointOut.x, dot.pointOut.y, dot.pointIn.x, dot.pointIn.y, paintEffect);
                        break;
                }
                // The solid line is drawn last for every state, on top of any glow.
                canvas.drawLine(dot.pointOut.x, dot.pointOut.y, dot.pointIn.x, dot.pointIn.y, paintMain);
            }
            // A truncated integer by default; a divider other than 1 switches to one decimal for
            // precision 0 or 1 and two decimals for 2 or 3, while any other precision keeps the
            // integer.
            valueToShow = String.valueOf((int) currentValue);
            if(!(data.getDescription().getDivider() == 1)) {
                if (precision == 0 || precision == 1) {
                    valueToShow = String.format("%.1f", currentValue);
                }
                if (precision == 2 || precision == 3) {
                    valueToShow = String.format("%.2f", currentValue);
                }
            }
            // The blink test uses the raw reading divided by the divider, not the converted
            // currentValue; the colour flips every 200 ms of clock time but changes on screen only
            // when a redraw happens.
            if(((float) data.getLastVal() / data.getDescription().getDivider()) > alert) {
                if((System.currentTimeMillis() / 200) % 2 == 0) paintMain.setColor(Color.RED);
                else paintMain.setColor(Color.WHITE);
            }
            else paintMain.setColor(Color.WHITE);
            paintMain.setTextSize(paintMainValueSize);
            canvas.drawText(valueToShow, absoluteZero.x - (paintMain.measureText(valueToShow) / 2), absoluteZero.y + distanceDiv55, paintMain);
            // Reset to white so that a red value does not colour the name line.
            paintMain.setColor(Color.WHITE);
            paintMain.setTextSize(paintMainUnitSize);
            // Channel description and unit, centred below the value.
            canvas.drawText(data.getDescription().toString() + " [" + unit + "]", absoluteZero.x - (paintMain.measureText(data.getDescription().toString() + " [" + unit + "]") / 2), absoluteZero.y + distanceDiv14, paintMain);
        }
    }

    /**
     * Every size is derived from the view. Example for 400x300: centre (200, 180), distance 150,
     * minor tick 6, major tick 13, label offset 37, label size 16, blur radius 12, strokes 5 and
     * 2, value text 75, name text 25.
     */
    private void calculateSizes() {
        layoutW = this.getWidth();
        layoutH = this.getHeight();
        absoluteZero.set((int) (layoutW * 0.5f), (int) (layoutH * 0.6f));
        distance = layoutW > layoutH ? layoutH/2 : layoutW/2;
        smallDotSize = distance/22;
        bigDotSize = distance/11;
        textDotOffset = distance/4;
        textDotSize = distance/9;
        blur = new BlurMaskFilter(distance / 12, BlurMaskFilter.Blur.NORMAL);
        ninePatchDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.borders);
        ninePatchDrawable.setBounds(new Rect(0, 0, layoutW, layoutH));
        paintMainSmallStroke = distance/29;
        paintMainBigStroke = distance/60;
        paintMainValueSize = distance/2;
        paintMainUnitSize = distance/6;
        distanceDiv55 = distance/5.5f;
        distanceDiv14 = distance/1.4f;
        // Integer halving, so an odd text size loses its half pixel; 16 gives 8.
        textDotDiv2 = textDotSize/2;
    }

    /**
     * Returns the outer end, inner end and label anchor of one tick, in that order, on a ray from
     * absoluteZero.
     */
    private Point[] getItemPoints(double angle, boolean isBigDot) {
        int distanceToGo = 0;
        int lengthOfSingleLine = smallDotSize;
        Point[] pointsTrio = new Point[3];
        // Sine and cosine of -angle-90 put 0 degrees to the left of the centre and 90 degrees
        // straight up, since screen y grows downward; so -20 and 200 sit just below each side.
        double sinus = Math.sin(Math.toRadians(-angle-90));
        double cosinus = Math.cos(Math.toRadians(-angle-90));
        if(isBigDot){
            // Major ticks are pushed outward by 0.4 of distance/11 and are bigDotSize long; with
            // distance 150 the shift is 13*0.4 = 5.2, which becomes 5.
            distanceToGo = (int) ((distance/11) * 0.4f);
            lengthOfSingleLine = bigDotSize;
        }

        pointsTrio[0] = new Point((int) ((distance + distanceToGo) * sinus + absoluteZero.x), (int) ((distance + distanceToGo) * cosinus + absoluteZero.y));
        pointsTrio[1] = new Point((int) ((distance - lengthOfSingleLine + distanceToGo) * sinus + absoluteZero.x), (int) ((distance - lengthOfSingleLine + distanceToGo) * cosinus + absoluteZero.y));
        pointsTrio[2] = new Point((int) ((distance - textDotOffset + distanceToGo) * sinus + absoluteZero.x), (int) ((distance - textDotOffset + distanceToGo) * cosinus + absoluteZero.y));
        return pointsTrio;
    }

}
