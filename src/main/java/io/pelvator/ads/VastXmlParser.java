/*
 * Adds nothing to XmlAdBase; the constructor passes the parser straight up, and its exceptions
 * propagate.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastXmlParser extends XmlAdBase {
    public VastXmlParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }
}
