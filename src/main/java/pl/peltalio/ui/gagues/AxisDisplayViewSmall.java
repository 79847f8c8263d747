/*
 * Draws a scrolling line chart of one channel over about the last ten seconds, with a vertical bar
 * and text for the current value. update stores each accepted sample, converted to the user's
 * units and timestamped, and drops samples older than pastMilis. onDraw lays out the geometry
 * once, on the first frame after data arrives, then plots the kept samples stretched across the X
 * axis. Samples and axis limits share one raw scale (display value times the channel divider), so
 * every conversion is applied to both. A click pauses sampling, and resuming clears the history.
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

public class AxisDisplayViewSmall extends GagueUI implements View.OnClickListener {

    /**
     * Age limit in milliseconds; update removes any sample older than this, so the chart spans
     * about ten seconds.
     */
    int pastMilis = 10000;

    int accentColor;

    Iterator<AxisMeasureModel> iterator;
    AxisMeasureModel tmpMeasure;

    /**
     * Samples in arrival order; onDraw spaces them evenly, so a sample's X position depends on its
     * index, not its timestamp.
     */
    List<AxisMeasureModel> measureList;
    /**
     * Tick labels built in calculateSizes, which clears the list before refilling it so labels are
     * not duplicated.
     */
    List<AxisTickModel> tickList;

    Point
            point00,
            pointYend,
            pointXend,
            pointCur0,
            pointCurMax,
            pointCenter;

    int
            curStroke,
            xyStroke,
            axisXLenght,
            axisYLenght,
            bigTextSize,
            smallTextSize,
            curTextSize;

    float
            valueDivider,
            valueMin,
            valueMax,
            valueTick,
            singleXStep,
            yDivider,
            valueAlert,
            nowTextHalf,
            timeTextHalf,
            bigTextMulti05,
            smallTextMulti15,
            curTextMulti12,
            curTextMulti02,
            minMultiDivider,
            curStrokeMulti2;

    int convertingFun = 0;
    int unitsFrom = 0;

    boolean isDataLoaded = false;
    /**
     * Set once the first frame has run calculateSizes; the layout is not recomputed after that,
     * even if the view is resized.
     */
    boolean isDataRdyToShow = false;

    int layW, layWHalf, layH, precision, displayDivider;

    String valueToShow;

    BlurMaskFilter blur;

    NinePatchDrawable ninePatchDrawable;

    Paint xyPaint, curPaint, curEffectPaint, yTextPaint, unitPaint, linePaint, zeroPaint, alertPaint, infoPaint;
    /**
     * addNewData flips on each update call; while pause is set by a click, every update takes the
     * else branch.
     */
    boolean addNewData = true, pause = false;
    String unit;

    ChannelData data;

    public AxisDisplayViewSmall(Context context) {
        this(context, null);
    }

    public AxisDisplayViewSmall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisDisplayViewSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        measureList = new ArrayList<>();
        tickList = new ArrayList<>();
        accentColor = UserConfig.getAccentColor(context);
        setOnClickListener(this);
    }

    /**
     * Called from the GagueUI constructor, before this class's constructor body and field
     * initializers run; the paint fields have no initializers, so the objects made here survive.
     */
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
     * When the user picked the second unit system (unitsFrom 1) and a converter exists for the
     * channel's unit, its id and unit label replace the channel's own unit.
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

    private void setupPaints() {

        // One typeface from the app assets is shared by the axis, value, unit and info paints.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCDML___.TTF");

        xyPaint.setAntiAlias(true);
        xyPaint.setColor(Color.WHITE);
        xyPaint.setStrokeWidth(xyStroke);
        xyPaint.setTypeface(typeface);
        xyPaint.setTextSize(smallTextSize);

        curPaint.setAntiAlias(true);
        curPaint.setTextSize(curTextSize);
        curPaint.setTypeface(typeface);
        curPaint.setStrokeJoin(Paint.Join.ROUND);
        curPaint.setStrokeCap(Paint.Cap.ROUND);

        curEffectPaint.setAntiAlias(true);
        curEffectPaint.setColor(accentColor);
        // blur must already exist here, which is why setupPaints runs near the end of
        // calculateSizes.
        curEffectPaint.setMaskFilter(blur);
        curEffectPaint.setStrokeWidth(curStroke);

        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.WHITE);
        unitPaint.setTypeface(typeface);

        zeroPaint.setAntiAlias(true);

        alertPaint.setAntiAlias(true);
        alertPaint.setColor(Color.parseColor("#990000"));
        alertPaint.setTextSize(curTextSize);
        alertPaint.setStrokeWidth(xyStroke);
        alertPaint.setStrokeWidth(xyStroke / 2);

        infoPaint.setAntiAlias(true);
        infoPaint.setColor(accentColor);
        infoPaint.setTypeface(typeface);

    }

    float currentValue;

    @Override
    public void update(ChannelData data) {


        if (addNewData && !pause) {
            this.data = data;
            iterator = measureList.iterator();
            while (iterator.hasNext()) {
                tmpMeasure = iterator.next();
                // Old samples are pruned before the new one is added, each timestamp compared
                // against now minus pastMilis.
                if (tmpMeasure.time < System.currentTimeMillis() - pastMilis) {
                    iterator.remove();
                }
            }

            // unitsFrom and convertingFun are set by getUnits during the first draw, so samples
            // taken before it are stored unconverted.
            if (unitsFrom == 0) {
                currentValue = data.getLastVal();
            } else {
                switch (convertingFun) {
                    case 0:
                        currentValue = data.getLastVal();
                        break;
                    case UserConfig.CONV_FUN_C_2_F:
                        // The value is divided by the divider before conversion and multiplied
                        // back after, keeping it on the raw scale; raw 900 with divider 10 is
                        // converted as 90 and the result is multiplied by 10.
                        currentValue = UserConfig.convertCtoF(data.getLastVal() / valueDivider) * valueDivider;
                        break;
                    case UserConfig.CONV_FUN_KPA_2_PSI:
                        // The other converters take the raw value directly, divider included.
                        currentValue = UserConfig.convertkPa2PSI(data.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_BAR_2_PSI:
                        currentValue = UserConfig.convertBar2PSI(data.getLastVal());
                        break;
                    case UserConfig.CONV_FUN_KMH_2_MPH:
                        currentValue = UserConfig.convertKmh2Mph(data.getLastVal());
                        break;
                }
            }

            // The stored value is still multiplied by the divider, the same scale as valueMin and
            // valueMax.
            measureList.add(new AxisMeasureModel(System.currentTimeMillis(), currentValue));
            if (!isDataLoaded) {
                isDataLoaded = true;
            }

            // Only every second update is drawn
            addNewData = false;
            invalidate();
        } else {
            addNewData = true;
        }
    }

    /**
     * Ustawiamy rozmiary
     */
    private void calculateSizes() {

        // Runs from the first onDraw after a sample arrived, since it reads data for limits and
        // unit; getUnits comes first so the conversion below uses the current setting.
        getUnits();

        layW = getWidth();
        layH = getHeight();
        pointCenter = new Point(layW / 2, layH / 2);
        // Geometry scales with the view. For 400x200 px: stroke 2, origin (20,184), Y axis top
        // (20,54), X axis end (388,184), value bar at x 384.
        xyStroke = (int) (layW * 0.005F);
        curStroke = xyStroke / 2;
        point00 = new Point((int) (layW * 0.05F), (int) (layH * 0.92F));
        pointYend = new Point(point00.x, (int) (point00.y - (layH * 0.65F)));
        pointXend = new Point((int) (point00.x + (layW * 0.92F)), point00.y);
        pointCur0 = new Point((int) (point00.x + (layW * 0.91F)), point00.y);
        pointCurMax = new Point(pointCur0.x, pointYend.y);

        bigTextSize = (int) (layH * 0.12F);
        smallTextSize = (int) (layH * 0.05F);
        curTextSize = (int) (layH * 0.12F);

        valueDivider = data.getDescription().getDivider();
        // A configured gauge max above 999998 falls back to the channel description's maximum
        // times the divider; otherwise the configured value is used unscaled.
        valueMax = (getGagueMax() > 999998) ? (data.getDescription().getGaugeMax() * valueDivider) : getGagueMax();
        valueMin = data.getDescription().getGaugeMin() * valueDivider;
        valueTick = data.getDescription().getTick() * valueDivider;
        precision = data.getDescription().getPrecision();
        displayDivider = data.getDescription().getGaugeDiv();
        // Limits are converted by the same rules as samples in update, so both stay on one scale.
        if (unitsFrom == 1) {
            switch (convertingFun) {
                case 0:
                    break;
                case UserConfig.CONV_FUN_KMH_2_MPH:
                    valueMax = UserConfig.convertKmh2Mph(valueMax);
                    valueMin = UserConfig.convertKmh2Mph(valueMin);
                    break;
                case UserConfig.CONV_FUN_C_2_F:
                    valueMax = UserConfig.convertCtoF(valueMax / valueDivider) * valueDivider;
                    valueMin = UserConfig.convertCtoF(valueMin / valueDivider) * valueDivider;
                    break;
                case UserConfig.CONV_FUN_KPA_2_PSI:
                    valueMax = UserConfig.convertkPa2PSI(valueMax);
                    valueMin = UserConfig.convertkPa2PSI(valueMin);
                    break;
                case UserConfig.CONV_FUN_BAR_2_PSI:
                    valueMax = UserConfig.convertBar2PSI(valueMax);
                    valueMin = UserConfig.convertBar2PSI(valueMin);
                    break;
            }
        }
        // For 400x200 px: X length 384 - 20 - 2 = 362 px, Y length 130 px.
        axisXLenght = (pointCur0.x - point00.x) - xyStroke;
        axisYLenght = (point00.y - pointYend.y);

        // Pixels per raw unit; limits 0 and 8000 with Y length 130 give 0.01625. Equal limits make
        // it infinite.
        yDivider = axisYLenght / (valueMax - valueMin);

        blur = new BlurMaskFilter(layW * 0.01F, BlurMaskFilter.Blur.NORMAL);

        // The border image is stretched over the whole view.
        ninePatchDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.borders);
        ninePatchDrawable.setBounds(new Rect(0, 0, layW, layH));

        //Calculate ticks
        int numbersCount = (int) ((valueMax - valueMin) / (valueTick / 10));
        // Candidate rows fall every tenth of a tick; range 8000 and tick 1000 give 80 steps of
        // 1.625 px at Y length 130.
        float yStep = ((float) axisYLenght / numbersCount);
        tickList.clear();
        for (int i = 0; i <= numbersCount; i++) {
            // Only rows whose value is a whole multiple of the tick get a label: with min 0 that
            // is i = 0, 10, ..., 80, nine labels. The label is divided by the channel and display
            // dividers and, for precision above zero, rounded half up.
            if ((i * (valueTick / 10) + valueMin) % valueTick == 0) {
                if (precision == 0)
                    valueToShow = String.valueOf((int) ((i * (valueTick / 10) + valueMin) / valueDivider / displayDivider));
                else
                    valueToShow = String.valueOf((new BigDecimal((i * (valueTick / 10) + valueMin) / valueDivider / displayDivider).setScale(precision, RoundingMode.HALF_UP).doubleValue()));
                tickList.add(new AxisTickModel(valueToShow, point00.y - (i * yStep)));
            }
        }

        setupPaints();

        curStrokeMulti2 = curStroke * 2;
        curTextMulti12 = curTextSize * 1.2F;
        curTextMulti02 = curTextSize * 0.5F;
        bigTextMulti05 = bigTextSize * 0.5F;
        smallTextMulti15 = smallTextSize * 1.5F;
        layWHalf = layW / 2;
        timeTextHalf = unitPaint.measureText("TIME") / 2;
        nowTextHalf = curPaint.measureText("NOW") / 2;
        // Adding valueMin times yDivider to each plotted y measures height from valueMin, so
        // valueMin lies on the X axis.
        minMultiDivider = (valueMin * yDivider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDataLoaded) {

            // Layout waits for the first frame with data, when the view has its size and data is
            // set.
            if (!isDataRdyToShow) {
                calculateSizes();
                isDataRdyToShow = true;
            }

            // The alert is reread every frame, so a value passed to setGagueAlert shows on the
            // next draw.
            valueAlert = getGagueAlert();
            ninePatchDrawable.draw(canvas);

            // Compares the latest channel value divided by the divider, before any unit
            // conversion.
            if (data.getLastVal() / valueDivider < valueAlert) {
                curPaint.setColor(accentColor);
                curEffectPaint.setColor(accentColor);
            } else {
                curPaint.setColor(Color.RED);
                curEffectPaint.setColor(Color.RED);
            }

            // Each axis runs half a stroke past the origin so the two lines meet at the corner
            // without a gap.
            canvas.drawLine(point00.x, point00.y + (xyStroke / 2), pointYend.x, pointYend.y, xyPaint);

            canvas.drawLine(point00.x - (xyStroke / 2), point00.y, pointXend.x, pointXend.y, xyPaint);

            //current status
            curPaint.setStrokeWidth(curStroke);
            // The blurred line goes first and the sharp line over it, giving a glow.
            canvas.drawLine(pointCur0.x, pointCur0.y - (xyStroke / 2), pointCurMax.x, pointCurMax.y, curEffectPaint);
            canvas.drawLine(pointCur0.x, pointCur0.y - (xyStroke / 2), pointCurMax.x, pointCurMax.y, curPaint);

            unitPaint.setTextSize(bigTextSize);
            canvas.drawText(data.getDescription().toString() + " [" + unit + "]", pointYend.x, pointYend.y - bigTextMulti05, unitPaint);


            // Display value: an integer by default; with a divider other than 1, one decimal for
            // precision 0 or 1 and two for 2 or 3, formatted in the default locale.
            valueToShow = String.valueOf((int) (currentValue / valueDivider));
            if (data.getDescription().getDivider() != 1) {
                if (precision == 0 || precision == 1) {
                    valueToShow = String.format("%.1f", (currentValue / valueDivider));
                }
                if (precision == 2 || precision == 3) {
                    valueToShow = String.format("%.2f", (currentValue / valueDivider));
                }
            }
            // Right-aligned to the bar, just above its top.
            canvas.drawText(valueToShow, pointCurMax.x - curPaint.measureText(valueToShow), pointCurMax.y - curTextMulti02, curPaint);
            curPaint.setStrokeWidth(curStrokeMulti2);
            // Samples are spread evenly over the X axis; 362 px and 100 samples give 3.62 px each.
            singleXStep = (axisXLenght / (float) measureList.size());

            if (data.getDescription().getGaugeMax() > valueAlert) {
                // The alert is kept in display units; on the axis it is scaled and converted as samples are.
                float alertOnAxis = UserConfig.convertUnits(convertingFun, valueAlert) * valueDivider;
                //draw alert line
                canvas.drawLine(
                        point00.x + xyStroke / 2,
                        point00.y - (alertOnAxis * yDivider) + (minMultiDivider),
                        pointCurMax.x,
                        point00.y - (alertOnAxis * yDivider) + (minMultiDivider),
                        alertPaint);
            }

            // Each segment joins sample i-1 to sample i; values above valueMax are drawn at
            // valueMax, values below valueMin are not clamped.
            for (int i = 3; i < measureList.size(); i++) {
                canvas.drawLine(
                        point00.x + (singleXStep * (i - 1)) + xyStroke,
                        point00.y - ((measureList.get(i - 1).value > valueMax) ? valueMax : measureList.get(i - 1).value) * yDivider + (minMultiDivider),
                        point00.x + (singleXStep * i) + xyStroke,
                        point00.y - ((measureList.get(i).value > valueMax) ? valueMax : measureList.get(i).value) * yDivider + (minMultiDivider),
                        curPaint);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // While paused, update ignores data, so the chart stays frozen; resuming empties the
        // history and the plot starts over.
        pause = !pause;
        if (!pause) measureList.clear();
    }
}
