/*
 * Adds nothing to XmlAdBase: its one constructor hands the XmlPullParser to the base and passes on
 * its exceptions.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlAdConfigParser extends XmlAdBase {

    public XmlAdConfigParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }
}
