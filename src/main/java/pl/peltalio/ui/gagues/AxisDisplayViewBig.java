/*
 * Plots a live line chart of one channel's recent values, with a labelled value axis, a bar at the
 * right edge showing the current reading, an optional alert line and grey lines at ticks flagged
 * by isZero. update receives ChannelData, prunes samples older than the time window, converts the
 * latest value when USA units are set, appends it and requests a redraw. onDraw lays out all
 * geometry once, on the first draw after data arrives, then maps each stored sample to a pixel
 * position. Tapping the view toggles a pause that stops sampling, and resuming clears the history.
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
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.peltalio.UserConfig;
import pl.peltalio.channels.ChannelData;
import pl.peltalio.emudash.R;

public class AxisDisplayViewBig extends GagueUI implements View.OnClickListener {


    /**
     * Sample window in milliseconds; update drops samples older than now minus this value, so the
     * chart covers roughly the last 20 seconds.
     */
    int pastMilis = 20000;
    /**
     * Samples in arrival order, holding raw divider-scaled values after any unit conversion;
     * onDraw spaces them evenly by index, not by timestamp.
     */
    List<AxisMeasureModel> measureList;
    List<AxisTickModel> tickList;
    AxisMeasureModel tmpMeasure;
    Iterator<AxisMeasureModel> iterator;
    float currentValue;
    float valueTick;
    int precision;
    int displayDivider;
    /**
     * Scale factor from the channel description: a raw value is the shown value times this, so
     * text divides by it and the axis limits multiply by it.
     */
    float valueDivider;
    /**
     * Pixels per raw unit on the y axis, equal to axisYLenght / (valueMax - valueMin).
     */
    float yDivider;
    String valueToShow;
    String valueToShowBack;
    String unit;
    int layW, layH;
    int layWHalf;
    Point pointCenter;
    int xyStroke;
    int curStroke;
    int bigTextSize;
    int smallTextSize;
    // adjusting scale options
    float valueMax;
    float valueMin;
    float valueAlert;
    Point point00;
    Point pointYend;
    Point pointXend;
    Point pointCur0;
    Point pointCurMax;
    int curTextSize;
    BlurMaskFilter blur;
    NinePatchDrawable ninePatchDrawable;
    ChannelData data;
    int accentColor;
    Paint xyPaint, curPaint, curEffectPaint, yTextPaint, unitPaint, linePaint, zeroPaint, alertPaint, infoPaint;
    int axisXLenght;
    int axisYLenght;
    float singleXStep;
    /**
     * Set by the first recorded update; onDraw draws nothing before then, so data is never null
     * when it is used there.
     */
    boolean isDataLoaded = false;
    /**
     * Set once calculateSizes has run and never reset, so the layout from the first draw is kept
     * for the life of the view.
     */
    boolean isDataRdyToShow = false;
    /**
     * Flips on every unpaused update, so only every other call is recorded.
     */
    boolean addNewData = true;
    boolean pause = false;
    /**
     * Conversion id used only when unitsFrom is 1. Both fields are filled by getUnits during the
     * first calculateSizes, so samples taken before the first draw are stored unconverted.
     */
    int convertingFun = 0;
    int unitsFrom = 0;
/**
 * Products and half-widths cached at the end of calculateSizes so onDraw does not recompute them
 * on every frame.
 */
float curStrokeMulti2;
float curTextMulti12;
float curTextMulti02;
float bigTextMulti05;
float smallTextMulti15;
float timeTextHalf;
float infoText;
float nowTextHalf;
float minMultiDivider;

    public AxisDisplayViewBig(Context context) {
        this(context, null);
    }


    public AxisDisplayViewBig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisDisplayViewBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, a view marked as not drawing would never have onDraw called.
        setWillNotDraw(false);
        measureList = new ArrayList<AxisMeasureModel>();
        tickList = new ArrayList<AxisTickModel>();
        accentColor = UserConfig.getAccentColor(context);
        setOnClickListener(this);

    }

    @Override
    protected void initUI() {
        xyPaint = new Paint();
        curPaint = new Paint();
        curEffectPaint = new Paint();
        yTextPaint = new Paint();
        unitPaint = new Paint();
        linePaint = new Paint();
        zeroPaint = new Paint();
        alertPaint = new Paint();
        infoPaint = new Paint();
    }

    /**
     * For USA units (1), looks up a conversion for the channel's native unit; a conversion id of 0
     * keeps the native unit label.
     */
    private void getUnits() {
        unitsFrom = UserConfig.getUnit(getContext());
        unit = data.getDescription().getUnit();
        if (unitsFrom == 1) {
            convertingFun = UserConfig.getUnitConvFun(data.getDescription().getUnit());
            if (convertingFun != 0) {
                unit = UserConfig.getUnitText(convertingFun);
            }
        }
    }

    /**
     * Reads xyStroke, curStroke, smallTextSize, curTextSize and blur, so calculateSizes must
     * compute those first. The second setStrokeWidth on alertPaint wins, so the alert line is half
     * the axis width.
     */
    private void setupPaints() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF");
        xyPaint.setAntiAlias(true);
        xyPaint.setColor(0xffffffff);
        xyPaint.setStrokeWidth(xyStroke);
        xyPaint.setTypeface(font);
        xyPaint.setTextSize(smallTextSize);
        curPaint.setAntiAlias(true);
        curPaint.setTextSize(curTextSize);
        curPaint.setTypeface(font);
        curPaint.setStrokeJoin(Paint.Join.ROUND);
        curPaint.setStrokeCap(Paint.Cap.ROUND);
        curEffectPaint.setAntiAlias(true);
        curEffectPaint.setColor(accentColor);
        curEffectPaint.setMaskFilter(blur);
        curEffectPaint.setStrokeWidth(curStroke);
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(0xffffffff);
        unitPaint.setTypeface(font);
        zeroPaint.setAntiAlias(true);
        alertPaint.setAntiAlias(true);
        alertPaint.setColor(Color.parseColor("#990000"));
        alertPaint.setTextSize(curTextSize);
        alertPaint.setStrokeWidth(xyStroke);
        alertPaint.setStrokeWidth(xyStroke / 2);
        infoPaint.setAntiAlias(true);
        infoPaint.setColor(accentColor);
        infoPaint.setTypeface(font);
    }

    @Override
    public void update(ChannelData data) {
        // While paused, each call only sets addNewData again. While running, a recorded call
        // clears it and the next call sets it again without recording.
        if (addNewData && !pause) {
            this.data = data;
            iterator = measureList.iterator();
            while (iterator.hasNext()) {
                tmpMeasure = iterator.next();
                // At now = 100000, a sample from 79999 is removed and one from 80000 is kept.
                if (tmpMeasure.time < System.currentTimeMillis() - pastMilis) {
                    iterator.remove();
                }
            }
            if (unitsFrom == 0) {
                currentValue = data.getLastVal();
            } else {
                switch (convertingFun) {
                    case 0:
                        currentValue = data.getLastVal();
                        break;
                    case UserConfig.CONV_FUN_KPA_2_PSI:
                        currentValue = UserConfig.convertkPa2PSI(data.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_C_2_F:
                        // Celsius to Fahrenheit works on the unscaled reading and is then
                        // rescaled: with divider 10, raw 250 converts 25 degrees and multiplies
                        // the result by 10. The other conversions take the raw value directly.
                        currentValue = UserConfig.convertCtoF(data.getLastVal() / valueDivider) * valueDivider;
                        break;
                    case UserConfig.CONV_FUN_KMH_2_MPH:
                        currentValue = UserConfig.convertKmh2Mph(data.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_BAR_2_PSI:
                        currentValue = UserConfig.convertBar2PSI(data.getLastVal());
                        break;
                }
            }
            measureList.add(new AxisMeasureModel(System.currentTimeMillis(), currentValue));
            if (!isDataLoaded) isDataLoaded = true;
            addNewData = false;
            invalidate();
        } else {
            addNewData = true;
        }
    }

    /**
     * Needs data and a laid-out view. For a 1000 by 500 view: xyStroke 5, origin (130, 425), y
     * axis top 75, x axis end 930, current bar at x 920, axisXLenght 920 - 130 - 5 = 785 and
     * axisYLenght 350.
     */
    private void calculateSizes() {
        getUnits();
        layW = getWidth();
        layH = getHeight();
        pointCenter = new Point(layW / 2, layH / 2);
        xyStroke = (int) (layW * 0.005f);
        curStroke = xyStroke / 2;
        point00 = new Point((int) (layW * 0.13f), (int) (layH * 0.85f));
        pointYend = new Point(point00.x, (int) (point00.y - (layH) * 0.7f));
        pointXend = new Point((int) (point00.x + layW * 0.80f), point00.y);
        pointCur0 = new Point((int) (point00.x + layW * 0.79f), point00.y);
        pointCurMax = new Point(pointCur0.x, pointYend.y);
        bigTextSize = (int) (layH * 0.08f);
        smallTextSize = (int) (layH * 0.05f);
        curTextSize = (int) (layH * 0.05f);
        valueDivider = data.getDescription().getDivider();
        // A getGagueMax() above 999998 falls back to the description's gauge max times the
        // divider; otherwise it is used as it stands.
        valueMax = (getGagueMax() > 999998) ? data.getDescription().getGaugeMax() * valueDivider : getGagueMax();
        valueMin = data.getDescription().getGaugeMin() * valueDivider;
        valueTick = data.getDescription().getTick() * valueDivider;
        precision = data.getDescription().getPrecision();
        displayDivider = data.getDescription().getGaugeDiv();

        // The axis limits are converted the same way as samples, so both share one scale.
        if (unitsFrom == 1) {
            switch (convertingFun) {
                case UserConfig.CONV_FUN_KPA_2_PSI:
                    valueMax = UserConfig.convertkPa2PSI(valueMax);
                    valueMin = UserConfig.convertkPa2PSI(valueMin);
                    break;
                case UserConfig.CONV_FUN_C_2_F:
                    valueMax = UserConfig.convertCtoF(valueMax / valueDivider) * valueDivider;
                    valueMin = UserConfig.convertCtoF(valueMin / valueDivider) * valueDivider;
                    break;
                case UserConfig.CONV_FUN_KMH_2_MPH:
                    valueMax = UserConfig.convertKmh2Mph(valueMax);
                    valueMin = UserConfig.convertKmh2Mph(valueMin);
                    break;
                case UserConfig.CONV_FUN_BAR_2_PSI:
                    valueMax = UserConfig.convertBar2PSI(valueMax);
                    valueMin = UserConfig.convertBar2PSI(valueMin);
                    break;
            }
        }
        axisXLenght = pointCur0.x - point00.x - xyStroke;
        axisYLenght = point00.y - pointYend.y;
        // With valueMin 0 and valueMax 8000 on a 350 px axis, this is 0.04375 px per unit.
        yDivider = axisYLenght / (valueMax - valueMin);
        // Built before setupPaints, which attaches it to curEffectPaint for the glow behind the
        // current bar.
        blur = new BlurMaskFilter(layW * 0.01f,
                BlurMaskFilter.Blur.NORMAL);
        ninePatchDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.borders);
        ninePatchDrawable.setBounds(new Rect(0, 0, layW, layH));
        // Walks the range in tenths of a tick and labels only the steps that land exactly on a
        // multiple of valueTick. With min 0, max 8000 and tick 1000, numbersCount is 80 and yStep
        // is 4.375, so i = 0, 10, …, 80 give nine labels from y 425 up to 75.
        int numbersCount = (int) ((valueMax - valueMin) / (valueTick / 10));
        float yStep = (float) (axisYLenght) / numbersCount;
        tickList.clear();
        for (int i = 0; i <= numbersCount; i++) {
            if ((i * (valueTick / 10) + valueMin) % valueTick == 0) {
                if (precision == 0) {
                    // The raw value is divided by both the channel divider and the display
                    // divider: 3000 with divider 1 and gauge divider 1000 shows 3.
                    valueToShow = String.valueOf((int) ((i * (valueTick / 10) + valueMin) / valueDivider / displayDivider));
                } else {
                    // Rounded half-up to precision digits and then printed as a double, so
                    // trailing zeros drop: 1.5 at precision 2 shows 1.5.
                    valueToShow = String.valueOf(new BigDecimal((i * (valueTick / 10) + valueMin) / valueDivider / displayDivider).setScale(precision, RoundingMode.HALF_UP).doubleValue());
                }
                tickList.add(new AxisTickModel(valueToShow, point00.y - i * yStep));
            }
        }



        // recalculations for onDraw
        setupPaints();
        curStrokeMulti2 = curStroke * 2;
        curTextMulti12 =  curTextSize * 1.2f;
        curTextMulti02 = curTextSize * 0.2f;
        bigTextMulti05 = bigTextSize * 0.5f;
        smallTextMulti15 = smallTextSize * 1.5f;
        layWHalf = layW / 2;
        // setupPaints has already set the typeface, and for curPaint the text size, that these
        // widths depend on.
        timeTextHalf = unitPaint.measureText("TIME") / 2;
        infoText = infoPaint.measureText("Tap diagram to pause/unpause") / 2;
        nowTextHalf = curPaint.measureText("NOW") / 2;
        // Added in each y calculation, so a value v lands at point00.y - (v - valueMin) *
        // yDivider, which puts valueMin on the x axis and valueMax at the top of the y axis.
        minMultiDivider = valueMin * yDivider;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDataLoaded) {
            if (!isDataRdyToShow) {
                // Geometry needs the channel description and the view's size, so it waits for the
                // first draw after data arrives.
                calculateSizes();
                isDataRdyToShow = true;
            }
            valueAlert = getGagueAlert();
            ninePatchDrawable.draw(canvas);
            // Compares the latest raw value divided by the divider with valueAlert: below it the
            // accent colour is used, at or above it red.
            if (data.getLastVal() / valueDivider < valueAlert) {
                curPaint.setColor(accentColor);
                curEffectPaint.setColor(accentColor);
            } else {
                curPaint.setColor(0xffff0000);
                curEffectPaint.setColor(0xffff0000);
            }
            canvas.drawLine(point00.x, point00.y + xyStroke / 2, pointYend.x, pointYend.y, xyPaint);
            canvas.drawLine(point00.x - xyStroke / 2, point00.y, pointXend.x, pointXend.y, xyPaint);
            curPaint.setStrokeWidth(curStroke);
            // The blurred glow is drawn first and the sharp line on top of it, both from the x
            // axis up to the top of the scale.
            canvas.drawLine(pointCur0.x, pointCur0.y - xyStroke / 2, pointCurMax.x, pointCurMax.y, curEffectPaint);
            canvas.drawLine(pointCur0.x, pointCur0.y - xyStroke / 2, pointCurMax.x, pointCurMax.y, curPaint);
            unitPaint.setTextSize(smallTextSize);
            canvas.drawText("TIME", layWHalf - timeTextHalf, point00.y + smallTextMulti15, unitPaint);
            infoPaint.setTextSize(smallTextSize);
            canvas.drawText("Tap diagram to pause/unpause", layWHalf*0.05f, point00.y + smallTextMulti15 * 1.5f, infoPaint);
            unitPaint.setTextSize(bigTextSize);
            canvas.drawText(data.getDescription().toString() + " [" + unit + "]", layWHalf - unitPaint.measureText(data.getDescription().toString() + " [" + unit + "]") / 2, pointYend.y - bigTextMulti05, unitPaint);
            // A whole number by default. When the divider is not 1, precision 0 or 1 gives one
            // decimal and precision 2 or 3 gives two: currentValue 1234 with divider 100 and
            // precision 2 shows 12.34. String.format uses the default locale, so the decimal
            // separator may be a comma.
            valueToShow = String.valueOf((int) (currentValue / valueDivider));
            if (data.getDescription().getDivider() != 1) {
                if (precision == 0 || precision == 1) {
                    valueToShow = String.format("%.1f", currentValue / valueDivider);
                }
                if (precision == 2 || precision == 3) {
                    valueToShow = String.format("%.2f", currentValue / valueDivider);
                }
            }
            canvas.drawText("NOW", pointCur0.x - nowTextHalf, pointCur0.y + curTextMulti12, curPaint);
            canvas.drawText(valueToShow, pointCurMax.x - (curPaint.measureText(valueToShow) / 2), pointCurMax.y - curTextMulti02, curPaint);
            curPaint.setStrokeWidth(curStrokeMulti2);
            // Spreads the samples over the full axis width whatever their count: 785 px over 100
            // samples gives 7.85 px each. An empty list gives an infinite step, and the loop below
            // then draws nothing.
            singleXStep = (float) axisXLenght / measureList.size();
            // Drawn only while the description's gauge max exceeds the alert level.
            if (data.getDescription().getGaugeMax() > valueAlert) {
                // The alert is kept in display units; on the axis it is scaled and converted as samples are.
                float alertOnAxis = UserConfig.convertUnits(convertingFun, valueAlert) * valueDivider;
                canvas.drawLine(point00.x + xyStroke / 2, point00.y - alertOnAxis * yDivider+ minMultiDivider, pointCurMax.x, point00.y - alertOnAxis * yDivider + minMultiDivider, alertPaint);
            }
            // The first segment joins samples 2 and 3, so samples 0 and 1 are never drawn. Values
            // above valueMax are drawn at the top, and values below valueMin are not clamped.
            for (int i = 3; i < measureList.size(); i++) {
                canvas.drawLine(point00.x + (i - 1) * singleXStep + xyStroke, point00.y - (measureList.get(i - 1).value > valueMax ? valueMax : measureList.get(i - 1).value) * yDivider +minMultiDivider, point00.x + i * singleXStep + xyStroke, point00.y - (measureList.get(i).value > valueMax ? valueMax : measureList.get(i).value) * yDivider +minMultiDivider, curPaint);
            }
            // The step keeps the drawn labels to at most ten: 9 ticks use step 1, and 25 ticks use
            // step 3 and show indices 0, 3, …, 24.
            for (int i = 0; i < tickList.size(); i += tickList.size() / 10 + 1) {
                // Right-aligned four axis widths left of the y axis, with the baseline lowered by
                // a third of the text size so the label sits near its tick.
                canvas.drawText(String.valueOf(tickList.get(i).value), point00.x - xyPaint.measureText(String.valueOf(tickList.get(i).value)) - xyStroke * 4, tickList.get(i).yPos + smallTextSize / 3, xyPaint);
            }
            for (AxisTickModel tmpTick : tickList) {
                // Each tick whose isZero() is true gets a grey line across the plot area.
                if (tmpTick.isZero()) {
                    zeroPaint.setColor(Color.parseColor("#4d4c52"));
                    canvas.drawLine(point00.x + xyStroke / 2, tmpTick.yPos, pointCurMax.x, tmpTick.yPos, zeroPaint);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Samples are spaced by index, so clearing on resume keeps the chart from joining readings
        // across the paused interval.
        pause = !pause;
        if (!pause) measureList.clear();
    }
}
