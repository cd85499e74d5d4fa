/*
 * Subclass of XmlAdBase that adds no behavior; its constructor passes the pull parser to the
 * superclass.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastElementParser extends XmlAdBase {
    public VastElementParser(XmlPullParser parser)throws IOException, XmlPullParserException {
        super(parser);
    }
}
