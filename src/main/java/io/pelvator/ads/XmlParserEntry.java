/*
 * VAST text element built straight from an XmlPullParser. All parsing happens in the
 * VastTextElement constructor, which may throw IOException or XmlPullParserException.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserEntry extends VastTextElement {

    public XmlParserEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }

}
