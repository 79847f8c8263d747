/*
 * Runs small XML configs through XMLConfigParser, checks the ChannelDescriptions it returns, then
 * loads them into a ChannelManager to see how channel IDs map onto its data array.
 */
package pl.peltalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.peltalio.channels.ChannelDescription;
import pl.peltalio.channels.ChannelManager;

@RunWith(RobolectricTestRunner.class)
public class XMLConfigParserTest {

    /**
     * The parser reads a stream, so the text is encoded to UTF-8 bytes first.
     */
    private static LinkedList<ChannelDescription> parse(String xml) {
        return new XMLConfigParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void symbolsBecomeChannelsWithDefaultsAndNameFallback() {
        LinkedList<ChannelDescription> list = parse("<cfg>"
                + "<symbol channel='7' name='CLT' userName='' unit='C' divider='10' precision='1' gaugeMax='140'/>"
                + "<symbol name='no channel'/>"
                + "<Symbol channel='3' name='RPM' userName='Revs'/>"
                + "</cfg>");

        // The symbol without a channel attribute is dropped, while the capitalized Symbol tag
        // still counts.
        assertEquals(2, list.size());
        ChannelDescription clt = list.get(0);
        assertEquals("CLT", clt.getChannelName());
        assertEquals(10, clt.getDivider());
        assertEquals(1, clt.getPrecision());
        assertEquals(140f, clt.getGaugeMax(), 0f);
        assertEquals(1f, clt.getTick(), 0f);
        // CLT's empty userName falls back to name, RPM's non-empty userName Revs wins, and RPM's
        // missing divider defaults to 1.
        assertEquals("Revs", list.get(1).getChannelName());
        assertEquals(1, list.get(1).getDivider());

        ChannelManager manager = new ChannelManager();
        for (ChannelDescription desc : list) manager.addChannelDesc(desc);
        manager.initDataChannels();

        // The array is sized by the highest channel, 7 + 1 = 8, and unused slots such as 5 stay
        // null.
        assertEquals(8, manager.getChannels().length);
        // Descriptions come back ordered by channel ID, so 3 precedes 7 although CLT was parsed
        // first.
        assertEquals(3, manager.getChannelDescriptionList().get(0).getChannelID());
        assertNull(manager.getChannels()[5]);
        assertEquals("CLT", manager.getChannelDataById(7).getDescription().getChannelName());
    }

    @Test
    public void malformedXmlKeepsWhatWasParsed() {
        // The document breaks off mid-tag, yet the symbol already read is kept.
        assertEquals(1, parse("<cfg><symbol channel='1' name='A'/><symbol").size());
    }
}
