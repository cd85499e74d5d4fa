package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All parsing is done by VastTextElement. This type only gives tracking extension text its own
 * class.
 */
public final class TrackingExtension extends VastTextElement {
    public TrackingExtension(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        super(xmlPullParser);
    }
}
