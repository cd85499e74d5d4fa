/*
 * Impression element parsed entirely by VastTextElement's constructor; it adds no fields or
 * behaviour of its own.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ImpressionExtension extends VastTextElement {
    public ImpressionExtension(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        super(xmlPullParser);
    }
}
