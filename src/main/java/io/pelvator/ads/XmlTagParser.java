/*
 * Adds nothing to VastTextElement: its only constructor passes the XmlPullParser straight to the
 * superclass.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlTagParser extends VastTextElement {
    public XmlTagParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }
}
