/*
 * Reads an XML channel configuration with a pull parser and turns each "symbol" element that has a
 * channel attribute into a ChannelDescription through its Builder. Descriptions are added to a
 * list held by the instance, and that same list is returned. A parse or I/O error is printed and
 * ends the loop, so the list keeps what was read before the error. The time taken is logged in
 * milliseconds.
 */
package pl.peltalio.utils;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.peltalio.channels.ChannelDescription;

public class XMLConfigParser {

    private static final String ATTRIB_CHANNEL = "channel";
    private static final String ATTRIB_DIVIDER = "divider";
    private static final String ATTRIB_PRECISION = "precision";
    private static final String ATTRIB_NAME = "name";
    private static final String ATTRIB_USER_NAME = "userName";
    private static final String ATTRIB_UNIT = "unit";
    private static final String ATTRIB_REDSTART = "redStart";
    private static final String ATTRIB_GAUGE_MIN = "gaugeMin";
    private static final String ATTRIB_GAUGE_MAX = "gaugeMax";
    private static final String ATTRIB_GAUGEDIVE = "gaugeDiv";
    private static final String ATTRIB_TICK = "tick";
    private static final String ATTRIB_ALARM = "alarm";
    private static final String ATTRIB_ALARMCOND = "alarmCond";

    private static final String TAG_SYMBOL = "symbol";

    /**
     * This list lives on the instance, so a second parse call on the same parser appends to the
     * earlier results.
     */
    private LinkedList<ChannelDescription> channelList = new LinkedList<ChannelDescription>();

    /**
     * Parses XML config file into channel descriptions
     *
     * @param streamToParse
     *            data stream with config file
     * @return returns linked list of ChannelDescription objects containing all
     *         connected channels
     */
    public LinkedList<ChannelDescription> parse(InputStream streamToParse) {
        Timer timer = new Timer();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            // A null encoding lets the parser detect the stream's encoding itself.
            parser.setInput(streamToParse, null);
            // With namespaces off, attributes are looked up below with a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Moves to the root start tag, and the loop then begins after it, so the root element
            // itself is never handed to onStartTag.
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    onStartTag(parser);
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Elapsed milliseconds since the timer was created, logged at error level.
        Log.e("EMUDash", "XML Parsing took: " + timer.get());

        return channelList;
    }

    private Boolean isValidTag(String tag) {
        // Returns false for null, and otherwise matches "symbol" regardless of case.
        return ((tag != null) && (TAG_SYMBOL.equalsIgnoreCase(tag))) ? true
                : false;
    }

    private void onStartTag(XmlPullParser parser) {
        String curTag = parser.getName();
        if (isValidTag(curTag)) {
            String channelIdString = parser.getAttributeValue(null,
                    ATTRIB_CHANNEL);
            // Symbols without a channel attribute are skipped and add nothing to the list.
            if (channelIdString != null) {
                ChannelDescription.Builder builder = new ChannelDescription.Builder();

                builder.setChannelID(channelIdString);
                // Each attribute is passed as a raw string and may be null when it is absent.
                builder.setDivider(parser.getAttributeValue(null,
                        ATTRIB_DIVIDER));
                builder.setGaugeMin(parser.getAttributeValue(null,
                        ATTRIB_GAUGE_MIN));
                builder.setGaugeMax(parser.getAttributeValue(null,
                        ATTRIB_GAUGE_MAX));
                builder.setPrecision(parser.getAttributeValue(null,
                        ATTRIB_PRECISION));
                builder.setTick(parser.getAttributeValue(null, ATTRIB_TICK));
                builder.setGaugeDiv(parser.getAttributeValue(null,
                        ATTRIB_GAUGEDIVE));
                builder.setRedStart(parser.getAttributeValue(null,
                        ATTRIB_REDSTART));
                builder.setAlarm(parser.getAttributeValue(null, ATTRIB_ALARM));
                builder.setAlarmCond(parser.getAttributeValue(null,
                        ATTRIB_ALARMCOND));

                String userName = parser.getAttributeValue(null,
                        ATTRIB_USER_NAME);
                // A missing or empty userName falls back to the name attribute, which may itself
                // be null.
                if ((userName == null) || (userName.length() == 0)) {
                    userName = parser.getAttributeValue(null, ATTRIB_NAME);

                }

                builder.setChannelName(userName);
                builder.setUnit(parser.getAttributeValue(null, ATTRIB_UNIT));

                channelList.add(builder.build());
            }
        }
    }
}
