package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A NonLinear element; nothing of it is used, so it is consumed whole.
 */
public final class NonLinearAd extends VastParserBase {
    public NonLinearAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
    }
}
