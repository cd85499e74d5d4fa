/*
 * Base for VAST elements that carry only text: the constructor reads the current element's text
 * once and keeps it as an immutable value.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class VastTextElement extends VastParserBase {
    public final String value;

    public VastTextElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        super();
        this.value = VastParserBase.readText(parser);
    }
}
