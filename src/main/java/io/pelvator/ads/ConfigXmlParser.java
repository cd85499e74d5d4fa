/*
 * Passes the given XmlPullParser to VastTextElement's constructor and adds no behavior of its own.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ConfigXmlParser extends VastTextElement {
    public ConfigXmlParser(XmlPullParser parser) throws IOException, XmlPullParserException {
        super(parser);
    }
}
