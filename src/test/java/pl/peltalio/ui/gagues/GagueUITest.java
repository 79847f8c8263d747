/*
 * Tests what gauges draw for channel values: the text layout and precision, conversion to US
 * units, flashing above a slot's alert, the round and chart kinds in small and big sizes, and the
 * alert line on a chart's scale. Values are pushed straight into the channel data after the
 * activity starts. Drawing is captured through AppHost.TextCanvas or through a Canvas subclass
 * that records lines. Slot settings and the unit are written before startMain, so the desktops are
 * built from them.
 */
package pl.peltalio.ui.gagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.peltalio.AppHost;
import pl.peltalio.UserConfig;
import pl.peltalio.channels.ChannelManager;
import pl.peltalio.emudash.MainActivity;
import pl.peltalio.emudash.R;

@RunWith(RobolectricTestRunner.class)
public class GagueUITest {

    private ChannelManager channels;

    @Before
    public void loadConfig() {
        channels = AppHost.loadConfig();
    }

    /** Desktop 1 shows channels 1, 5, 21, 22, 24 and 11 as text gauges. */
    private List<GagueUI> desktopOne() {
        MainActivity main = AppHost.startMain(true);
        // Values are raw and get scaled by each channel's divider: 123 shows as "12.3" and 1234 as
        // "12.34", while 3000 stays "3000".
        channels.getChannelDataById(1).update(0, 3000);
        channels.getChannelDataById(5).update(0, 100);
        channels.getChannelDataById(11).update(0, 90);
        channels.getChannelDataById(22).update(0, 123);
        channels.getChannelDataById(24).update(0, 1234);
        return AppHost.onScreen(main, GagueUI.class);
    }

    private static List<String> drawn(GagueUI gauge) {
        return new AppHost.TextCanvas(gauge).texts;
    }

    @Test
    public void textGaugeShowsValueOverDividerAtPrecisionWithNameAndUnit() {
        List<GagueUI> gauges = desktopOne();
        // A text gauge draws its value first, then "name [unit]".
        assertEquals(Arrays.asList("3000", "RPM [rpm]"), drawn(gauges.get(0)));
        assertEquals(Arrays.asList("12.3", "Oil press [Bar]"), drawn(gauges.get(3)));
        assertEquals(Arrays.asList("12.34", "Battery [V]"), drawn(gauges.get(4)));
    }

    @Test
    public void usaUnitsShowConvertedValuesAndUnits() {
        // Unit 1 selects US units.
        UserConfig.setUnit(AppHost.app(), 1);
        List<GagueUI> gauges = desktopOne();
        assertEquals(Arrays.asList("3000", "RPM [rpm]"), drawn(gauges.get(0)));
        // 12.3 bar is 178.4 PSI and 90 C is 194 F; MAP of 100 kPa shows as "14" with no decimals.
        assertEquals(Arrays.asList("14", "MAP [PSI]"), drawn(gauges.get(1)));
        assertEquals(Arrays.asList("178.4", "Oil press [PSI]"), drawn(gauges.get(3)));
        assertEquals(Arrays.asList("194", "CLT [F]"), drawn(gauges.get(5)));
    }

    @Test
    public void valueAboveTheSlotAlertFlashesRed() throws InterruptedException {
        // An alert of 10 on slot 4, which shows 12.3, is exceeded, so that gauge must alternate
        // red and white.
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putFloat("layout_1_slot_4_alert", 10f).commit();
        List<GagueUI> gauges = desktopOne();
        boolean red = false, white = false;
        // Samples up to 30 times, 40 ms apart (about 1.2 s), until both colours have been seen;
        // the battery gauge has no alert and must stay white in every sample.
        for (int i = 0; i < 30 && !(red && white); i++) {
            int color = new AppHost.TextCanvas(gauges.get(3)).colors.get(0);
            red |= color == Color.RED;
            white |= color == Color.WHITE;
            assertEquals(Color.WHITE, (int) new AppHost.TextCanvas(gauges.get(4)).colors.get(0));
            Thread.sleep(40);
        }
        assertTrue(red && white);
    }

    @Test
    public void roundAndChartGaugesShowTheirChannelSmallAndBig() {
        // Slots 1 to 3 of desktop 1 become a clock, a chart and an empty slot, and slot 1 of
        // desktops 5 and 6 becomes big; an empty slot must draw nothing.
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putInt("layout_1_slot_1type", UserConfig.GagueType.CLOCK.getVal())
                .putInt("layout_1_slot_2type", UserConfig.GagueType.CHART.getVal())
                .putInt("layout_1_slot_3type", UserConfig.GagueType.EMPTY.getVal())
                .putInt("layout_5_slot_1type", UserConfig.GagueType.CLOCK.getVal())
                .putInt("layout_6_slot_1type", UserConfig.GagueType.CHART.getVal()).commit();
        List<GagueUI> gauges = desktopOne();
        assertTrue(gauges.get(0) instanceof RoundDisplayViewSmall);
        assertTrue(drawn(gauges.get(0)).contains("RPM [rpm]"));
        assertTrue(gauges.get(1) instanceof AxisDisplayViewSmall);
        assertTrue(drawn(gauges.get(1)).contains("MAP [kPa]"));
        assertTrue(gauges.get(2) instanceof EmptyDisplayView);
        assertTrue(drawn(gauges.get(2)).isEmpty());

        MainActivity main = (MainActivity) gauges.get(0).getContext();
        main.findViewById(R.id.btnDesktop5).performClick();
        AppHost.settle(main);
        GagueUI round = AppHost.onScreen(main, GagueUI.class).get(0);
        assertTrue(round instanceof RoundDisplayViewBig);
        assertTrue(drawn(round).contains("Battery [V]"));
        main.findViewById(R.id.btnDesktop6).performClick();
        AppHost.settle(main);
        // On desktop 6, slot 1 is the third gauge found, to the right of the two small ones.
        GagueUI chart = AppHost.onScreen(main, GagueUI.class).get(2);
        assertTrue(chart instanceof AxisDisplayViewBig);
        assertTrue(drawn(chart).contains("CLT [C]"));
    }

    /** The heights of the lines that a gauge draws in its alert colour. */
    private static List<Float> alertLines(GagueUI gauge) {
        List<Float> heights = new ArrayList<Float>();
        // The bitmap only gives the canvas a size. drawLine records the start y of each line drawn
        // in #990000 and draws nothing.
        gauge.draw(new Canvas(Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (paint.getColor() == Color.parseColor("#990000")) heights.add(startY);
            }
        });
        return heights;
    }

    @Test
    public void chartsDrawTheSlotAlertOnTheirValueScale() {
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putInt("layout_1_slot_5type", UserConfig.GagueType.CHART.getVal())
                .putFloat("layout_1_slot_5_alert", 15f)
                .putInt("layout_5_slot_1type", UserConfig.GagueType.CHART.getVal())
                .putFloat("layout_5_slot_1_alert", 15f).commit();
        // Battery: divider 100, scale 8 to 16 V, so 15 V sits seven eighths up the axis.
        AxisDisplayViewSmall small = (AxisDisplayViewSmall) desktopOne().get(4);
        List<Float> lines = alertLines(small);
        // y grows downward, so the line sits at point00.y less 0.875 of the axis height, and
        // exactly one alert line may be drawn.
        assertEquals(Arrays.asList(small.point00.y - 0.875f * (small.point00.y - small.pointYend.y)), lines);

        MainActivity main = (MainActivity) small.getContext();
        main.findViewById(R.id.btnDesktop5).performClick();
        AppHost.settle(main);
        AxisDisplayViewBig big = (AxisDisplayViewBig) AppHost.onScreen(main, GagueUI.class).get(0);
        lines = alertLines(big);
        assertEquals(Arrays.asList(big.point00.y - 0.875f * (big.point00.y - big.pointYend.y)), lines);
    }

    @Test
    public void gaugesShowADividedTemperatureInFahrenheit() {
        String config = "<cfg><symbol channel='30' name='Oil temp' unit='C' divider='10' precision='1'"
                + " gaugeMin='-40' gaugeMax='150' tick='20'/></cfg>";
        // Raw 900 over divider 10 is 90.0, and precision 1 keeps one decimal, so the converted
        // value shows as "194.0".
        AppHost.loadConfig(new ByteArrayInputStream(config.getBytes())).getChannelDataById(30).update(0, 900);
        UserConfig.setUnit(AppHost.app(), 1);
        // Slots 1 and 2 of desktop 1 and slot 1 of desktop 5 show channel 30, all but desktop 1's
        // slot 2 as clocks.
        AppHost.app().getSharedPreferences("SlotSettings", Context.MODE_PRIVATE).edit()
                .putInt("layout_1_slot_1_channel", 30).putInt("layout_1_slot_1type", UserConfig.GagueType.CLOCK.getVal())
                .putInt("layout_1_slot_2_channel", 30)
                .putInt("layout_5_slot_1_channel", 30).putInt("layout_5_slot_1type", UserConfig.GagueType.CLOCK.getVal()).commit();
        MainActivity main = AppHost.startMain(true);

        // 90.0 C is 194.0 F, and the scale starts at -40, the same in both units.
        RoundDisplayViewSmall small = (RoundDisplayViewSmall) AppHost.onScreen(main, GagueUI.class).get(0);
        assertTrue(drawn(small).contains("194.0"));
        assertEquals(-40f, small.dotsList.get(0).value, 0.01f);
        // The text gauge on slot 2 shows the converted value and the unit F.
        assertEquals(Arrays.asList("194.0", "Oil temp [F]"), drawn(AppHost.onScreen(main, GagueUI.class).get(1)));

        main.findViewById(R.id.btnDesktop5).performClick();
        AppHost.settle(main);
        RoundDisplayViewBig big = (RoundDisplayViewBig) AppHost.onScreen(main, GagueUI.class).get(0);
        List<String> texts = drawn(big);
        assertTrue(texts.contains("194.0"));
        // The big clock's scale labels use the same precision, so the -40 end reads "-40.0".
        assertTrue(texts.contains("-40.0"));
    }
}
