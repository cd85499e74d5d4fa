/*
 * Reads one XML element that carries an "event" attribute and text content, and keeps both as
 * final fields.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlEventEntry extends VastParserBase {
    public final String content;
    public final String event;

    public XmlEventEntry(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // getAttributeValue works only while the parser is on the start tag, so it runs before
        // readText; it gives null if the attribute is absent.
        this.event = xmlPullParser.getAttributeValue(null, "event");
        this.content = VastParserBase.readText(xmlPullParser);
    }
}
