/*
 * Collects every start tag named time, at any depth, as a Time holding its minute and second
 * attributes as raw strings, in document order; an absent attribute comes through as null. The
 * stream is closed in the finally block whether parsing succeeds or throws, so callers must not
 * reuse it.
 */
package com.cynefen.shahreghese.XMLManager;

import android.util.Xml;

import com.cynefen.shahreghese.Entity.Time;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the time entries of story_time.xml: {@code <time minute="0" second="3" />}, in order.
 */
public class XMLParser {

    public ArrayList<Time> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<Time> times = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("time")) {
                    times.add(new Time(parser.getAttributeValue(null, "minute"), parser.getAttributeValue(null, "second")));
                }
            }
        } finally {
            in.close();
        }
        return times;
    }
}
