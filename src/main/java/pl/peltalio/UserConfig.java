/*
 * Holds the dashboard's view settings: the layout chosen for each of six layout positions and, for
 * each position's six slots, a channel number, gauge type, alert threshold and maximum. All of it
 * lives in static arrays, so every instance reads and writes the same state. The constructor fills
 * that state from the SharedPreferences file, and flushConfig writes it back, so the setters
 * change only memory until flushConfig runs. Preference keys number layouts and slots from 1,
 * while every getter and setter takes 0-based indices. Static helpers outside that state store the
 * accent color and unit choice directly in the same file and convert metric readings to imperial
 * ones.
 */
package pl.peltalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;

import pl.peltalio.emudash.R;

/**
 * Klasa przechowująca aktualna konfigurację widoku
 * informacje o layoucie oraz wyborze kanałów itp
 * zapisywane i ladowane w ostatnim stanie
 */

public class UserConfig implements Serializable {

	public enum SlotSize
    {
        BIG,
        SMALL
    }

    /**
     * Each constant ties its persisted int to a layout resource and to the size of each slot in
     * order. The int equals the ordinal (0 to 2), and loaders index values() with it, so the val
     * order must match the declaration order.
     */
    public enum LayoutSetup {
        ONE_BIG_TWO_SMALL(0, R.layout.layout_grid_1x2, new SlotSize[]{SlotSize.BIG, SlotSize.SMALL, SlotSize.SMALL}),
        SIX_SMALL( 1, R.layout.layout_grid_6, new SlotSize[]{SlotSize.SMALL, SlotSize.SMALL, SlotSize.SMALL, SlotSize.SMALL, SlotSize.SMALL, SlotSize.SMALL}),
        /**
         * This constant has the same slot sizes as ONE_BIG_TWO_SMALL, BIG then two SMALL; the two
         * differ only in layout resource.
         */
        TWO_SMALL_ONE_BIG( 2, R.layout.layout_grid_2x1, new SlotSize[]{SlotSize.BIG, SlotSize.SMALL, SlotSize.SMALL});

        private int val;
        private int layoutId;
        private SlotSize[] slotSizeConfig;

        private LayoutSetup(int val, int layoutId, SlotSize[] slotSizeConfig)
        {
            this.val = val;
            this.layoutId = layoutId;
            this.slotSizeConfig = slotSizeConfig;
        }

        public int getVal()
        {
            return val;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getSlotsCount()
        {
            return slotSizeConfig.length;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException when num is not below getSlotsCount(), e.g. 3 on a
         * three-slot setup.
         */
        public SlotSize getSlotSize(int num)
        {
            return slotSizeConfig[num];
        }

        /**
         * Unknown ints map to SIX_SMALL instead of throwing, e.g. fromInt(7) gives SIX_SMALL.
         */
        public static LayoutSetup fromInt(int i)
        {
            switch (i)
            {
                case 0: return ONE_BIG_TWO_SMALL;
                case 1: return SIX_SMALL;
                case 2: return TWO_SMALL_ONE_BIG;
                default: return SIX_SMALL;
            }
        }
    }

    /**
     * Each val equals the ordinal, because loadGagueChannels turns the stored int back into a
     * constant through values().
     */
    public enum GagueType
    {
        EMPTY(0),
        TEXTDISPLAY(1),
        CLOCK(2),
        CHART(3);

        private int val;
        private GagueType(int val)
        {
            this.val = val;
        }

        public int getVal()
        {
            return val;
        }
    }

    private static final String PREFERENCE_FILE = "SlotSettings";

    /**
     * Every layout and slot array is sized by these constants. Load and save always walk all six
     * slots of all six layouts, whatever a layout's own slot count is.
     */
    private static final int MAX_LAYOUTS = 6;
    private static final int MAX_SLOTS = 6;

    private static LayoutSetup[] layouts = new LayoutSetup[MAX_LAYOUTS];

    //in layout x in slot y on channel z
    private static int gagueSlotChannel[][] = new int[MAX_LAYOUTS][MAX_SLOTS];
    /**
     * These arrays run parallel to gagueSlotChannel: the same [layout][slot] index gives that
     * slot's gauge type, alert threshold and maximum.
     */
    private static GagueType gagueSlotType[][] = new GagueType[MAX_LAYOUTS][MAX_SLOTS];
    private static float gagueSlotAlert[][] = new float[MAX_LAYOUTS][MAX_SLOTS];
    private static float gagueSlotMax[][] = new float[MAX_LAYOUTS][MAX_SLOTS];

    private void loadLayoutSetup(SharedPreferences settings)
    {
        // Positions 0 to 3 default to SIX_SMALL, position 4 to ONE_BIG_TWO_SMALL and position 5 to
        // TWO_SMALL_ONE_BIG.
        int PreferenceDefaultValue = LayoutSetup.SIX_SMALL.getVal();

        // The stored int indexes values() directly, so it must be 0 to 2; fromInt's fallback is
        // not applied here.
        layouts[0] = LayoutSetup.values()[settings.getInt("layout_1", PreferenceDefaultValue)];
        layouts[1] = LayoutSetup.values()[settings.getInt("layout_2", PreferenceDefaultValue)];
        layouts[2] = LayoutSetup.values()[settings.getInt("layout_3", PreferenceDefaultValue)];
        layouts[3] = LayoutSetup.values()[settings.getInt("layout_4", PreferenceDefaultValue)];
        layouts[4] = LayoutSetup.values()[settings.getInt("layout_5", LayoutSetup.ONE_BIG_TWO_SMALL.getVal())];
        layouts[5] = LayoutSetup.values()[settings.getInt("layout_6", LayoutSetup.TWO_SMALL_ONE_BIG.getVal())];

    }

    private void saveLayoutSetup(SharedPreferences settings)
    {
        SharedPreferences.Editor e = settings.edit();
        Log.e(EMUApp.NAME, "Begin state saveing...");

        Log.e(EMUApp.NAME, "layout_1[ " + layouts[0].val + "]");
        Log.e(EMUApp.NAME, "layout_2[ " + layouts[1].val + "]");
        Log.e(EMUApp.NAME, "layout_3[ " + layouts[2].val + "]");
        Log.e(EMUApp.NAME, "layout_4[ " + layouts[3].val + "]");
        Log.e(EMUApp.NAME, "layout_5[ " + layouts[4].val + "]");
        Log.e(EMUApp.NAME, "layout_6[ " + layouts[5].val + "]");

        e.putInt("layout_1", layouts[0].val);
        e.putInt("layout_2", layouts[1].val);
        e.putInt("layout_3", layouts[2].val);
        e.putInt("layout_4", layouts[3].val);
        e.putInt("layout_5", layouts[4].val);
        e.putInt("layout_6", layouts[5].val);

        Log.e(EMUApp.NAME, "End of state saveing...");
        // commit writes synchronously, so the values are stored when this returns.
        e.commit();
    }

    private String getPreferenceBaseString(int layoutNum, int slot)
    {
        // Keys use 1-based numbers, e.g. layout index 0, slot index 0 gives layout_1_slot_1.
        return String.format("layout_%d_slot_%d", layoutNum, slot);
    }

    private String getPreferenceChannelString(int layoutNum, int slot)
    {
        return getPreferenceBaseString(layoutNum, slot) + "_channel";
    }

    private String getPreferenceTypeString(int layoutNum, int slot)
    {
        // There is no underscore before type, unlike the other suffixes, giving
        // layout_1_slot_1type; changing it would leave saved types unread.
        return getPreferenceBaseString(layoutNum, slot) + "type";
    }

    private String getPreferenceAlertFloat(int layoutNum, int slot)
    {
        return getPreferenceBaseString(layoutNum, slot) + "_alert";
    }

    private String getPreferenceMaxFloat(int layoutNum, int slot)
    {
        return getPreferenceBaseString(layoutNum, slot) + "_max";
    }


    private void loadGagueChannels(int layoutNum, SharedPreferences settings)
    {
        final int[] defaults = new int[] {1, 5, 21, 22, 24, 11};
        final GagueType defaultG = GagueType.TEXTDISPLAY;

        // Starting the default index at layoutNum rotates the defaults per layout: layout 0 gets
        // 1,5,21,22,24,11 and layout 2 gets 21,22,24,11,1,5.
        int offset = layoutNum;
        String prefStr;
        for(int i = 0; i < MAX_SLOTS; i++)
        {
            prefStr = getPreferenceChannelString(layoutNum + 1, i + 1);

            gagueSlotChannel[layoutNum][i] = settings.getInt(prefStr, defaults[offset]);

            prefStr = getPreferenceTypeString(layoutNum + 1, i + 1);
            // A stored type outside 0 to 3 makes the values() lookup throw.
            gagueSlotType[layoutNum][i] = GagueType.values()[settings.getInt(prefStr, defaultG.getVal())];

            prefStr = getPreferenceAlertFloat(layoutNum + 1, i + 1);
            // When nothing was saved, both alert and max default to 999999.
            gagueSlotAlert[layoutNum][i] = settings.getFloat(prefStr, 999999.0f);


            prefStr = getPreferenceMaxFloat(layoutNum + 1, i + 1);
            gagueSlotMax[layoutNum][i] = settings.getFloat(prefStr, 999999.0f);

            // The index wraps at MAX_SLOTS, which equals the length of defaults, so it stays in
            // range.
            if(++offset == MAX_SLOTS) offset = 0;
        }
    }


    /**
     * Uses one editor and one commit per layout, and writes each field under the same key that
     * loadGagueChannels reads.
     */
    private void saveGagueChannels(int layoutNum, SharedPreferences settings)
    {
        SharedPreferences.Editor e = settings.edit();

        String prefStr;
        Log.e(EMUApp.NAME, "Begin saveing slot config for layout_" + (layoutNum + 1));
        for(int i = 0; i < MAX_SLOTS; i++)
        {
            prefStr = getPreferenceChannelString(layoutNum + 1, i + 1);
            e.putInt(prefStr, gagueSlotChannel[layoutNum][i]);

            prefStr = getPreferenceTypeString(layoutNum + 1, i + 1);
            e.putInt(prefStr, gagueSlotType[layoutNum][i].val);

            prefStr = getPreferenceAlertFloat(layoutNum + 1, i + 1);
            e.putFloat(prefStr, gagueSlotAlert[layoutNum][i]);

            prefStr = getPreferenceMaxFloat(layoutNum + 1, i + 1);
            e.putFloat(prefStr, gagueSlotMax[layoutNum][i]);
        }
        e.commit();
    }

    public UserConfig(Context ctx)
    {
        // Layouts load first, then each layout's slot settings. Because the arrays are static,
        // this also overwrites the state seen by any existing instance.
        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        loadLayoutSetup(settings);

        for(int i = 0; i < MAX_LAYOUTS; i++)
        {
            loadGagueChannels(i, settings);
        }
    }

    public void flushConfig(Context ctx)
    {
        // A null context saves nothing and raises no error.
        if(ctx != null)
        {
            SharedPreferences sp = ctx. getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            saveLayoutSetup(sp);

            for(int i=0;i<MAX_LAYOUTS;i++)
                saveGagueChannels(i, sp);
        }
    }

    //getters and setters
    public  LayoutSetup getLayoutSetup(int num)
    {
        return layouts[num];
    }

    public void setLayoutSetup(int num, LayoutSetup setup)
    {
        // The setup is stored as given; a null here makes saveLayoutSetup throw when it reads val.
        layouts[num] = setup;
    }

    public int getSlotGagueChannel(int layoutNum, int slotNum)
    {
        return gagueSlotChannel[layoutNum][slotNum];
    }

    public void setSlotGagueChannel(int layoutNum, int slotNum, int channel)
    {
        gagueSlotChannel[layoutNum][slotNum] = channel;
    }

    public GagueType getSlotGagueType(int layoutNum, int slotNum)
    {
        return gagueSlotType[layoutNum][slotNum];
    }

    public void setSlotGagueType(int layoutNum, int slotNum, GagueType type)
    {
        // A null type makes saveGagueChannels throw when it reads val.
        gagueSlotType[layoutNum][slotNum] = type;
    }


    public float getSlotGagueAlert(int layoutNum, int slotNum)
    {
        return gagueSlotAlert[layoutNum][slotNum];
    }

    public void setSlotGagueAlert(int layoutNum, int slotNum, float alert)
    {
        gagueSlotAlert[layoutNum][slotNum] = alert;
    }

    public float getSlotGagueMax(int layoutNum, int slotNum)
    {
        return gagueSlotMax[layoutNum][slotNum];
    }

    public void setSlotGagueMax(int layoutNum, int slotNum, float max)
    {
        gagueSlotMax[layoutNum][slotNum] = max;
    }

    //STATIC PROPERTIES
    public static final int colorBLUE   = Color.parseColor("#2a96de");// Blue accent color
    public static final int colorORANGE = Color.parseColor("#e89214");// Orange accent color

    /**
     * The color is stored as an ARGB int under ACCENT_COLOR and falls back to colorBLUE when
     * nothing was saved.
     */
    public static int getAccentColor(Context context)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("ACCENT_COLOR", colorBLUE);
    }

    /**
     * Maps the stored color to a choice index: 0 only for exactly colorBLUE, and 1 for anything
     * else, including colors other than orange set through setAccentColor.
     */
    public static int getAccentColorNum(Context context)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        int color = sharedPreferences.getInt("ACCENT_COLOR", colorBLUE);
        return color != colorBLUE ? 1 : 0;
    }

    public static void setAccentColor(Context context, int color)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // apply writes in the background, unlike the commit used by flushConfig.
        sharedPreferences.edit().putInt("ACCENT_COLOR", color).apply();
    }

    public static void setAccentColorNum(Context context, int num)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // 0 picks blue and every other num picks orange, e.g. 2 also gives orange.
        sharedPreferences.edit().putInt("ACCENT_COLOR", num == 0 ? colorBLUE : colorORANGE).apply();
    }
    
    public static void setUnit(Context context, int unit)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("UNITS", unit).apply();
    }

    public static int getUnit(Context context)
    {
        SharedPreferences sharedPreferences =  context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Returns 0 when no unit was saved.
        return sharedPreferences.getInt("UNITS", 0);
    }

    //conv functions
    public static final int CONV_FUN_KPA_2_PSI = 10;
    public static final int CONV_FUN_C_2_F = 11;
    public static final int CONV_FUN_KMH_2_MPH = 12;
    public static final int CONV_FUN_BAR_2_PSI = 13;

    public static float convertkPa2PSI(float kPa)
    {
        // e.g. 100 kPa gives 14.5 PSI.
        return kPa*0.145f;
    }

    public static float convertCtoF(float C)
    {
        // e.g. 100 C gives 900/5 + 32 = 212 F.
        return (9.0f*C)/5.0f + 32.0f;
    }

    public static float convertKmh2Mph(float Kmh)
    {
        // e.g. 100 km/h gives 62.1 mph.
        return Kmh*(0.621f);
    }

    public static float convertBar2PSI(float  Bar)
    {
        // e.g. 2 Bar gives about 29.0 PSI.
        return Bar*(14.5037f);
    }

    /**
     * Converts with the function that getUnitConvFun gives; 0 leaves the value as it is.
     */
    public static float convertUnits(int convFun, float value)
    {
        // Codes start at 10, so 0 and any other unlisted code reach default and come back
        // unchanged.
        switch (convFun)
        {
            case CONV_FUN_KPA_2_PSI: return convertkPa2PSI(value);
            case CONV_FUN_C_2_F: return convertCtoF(value);
            case CONV_FUN_KMH_2_MPH: return convertKmh2Mph(value);
            case CONV_FUN_BAR_2_PSI: return convertBar2PSI(value);
            default: return value;
        }
    }


    public static int getUnitConvFun(String unit)
    {
        int conv = 0;
        // Matching is exact and case-sensitive, e.g. kpa gives 0; a null unit throws
        // NullPointerException.
        if(unit.equals("kPa"))
            conv = CONV_FUN_KPA_2_PSI;
        else if(unit.equals("C"))
            conv = CONV_FUN_C_2_F;
        else if(unit.equals("km/h"))
            conv = CONV_FUN_KMH_2_MPH;
        else if(unit.equals("Bar"))
            conv = CONV_FUN_BAR_2_PSI;

        return conv;
    }

    public static String getUnitText(int convFun)
    {
        // Stays ? for 0 or any unknown code; both pressure codes give PSI.
        String unit = "?";

        switch (convFun)
        {
            case CONV_FUN_KPA_2_PSI:
                unit = "PSI";
                break;
            case CONV_FUN_BAR_2_PSI:
                unit = "PSI";
                break;
            case CONV_FUN_C_2_F:
                unit = "F";
                break;
            case CONV_FUN_KMH_2_MPH:
                unit = "mph";
                break;
        }

        return unit;
    }
}
