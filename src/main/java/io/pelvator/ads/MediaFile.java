/*
 * Reads one media element's attributes and text into final string fields, keeping the sizes as
 * written without parsing numbers.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A media file (or an icon's static resource): URL, MIME type and size as written.
 */
public final class MediaFile extends VastParserBase {
    public final String mimeType;
    public final String width;
    public final String height;
    public final String url;

    public MediaFile(XmlPullParser parser) throws IOException, XmlPullParserException {
        String type = parser.getAttributeValue(null, "type");
        // The type attribute wins and creativeType is the fallback. When both are missing,
        // mimeType is null.
        mimeType = type != null ? type : parser.getAttributeValue(null, "creativeType");
        width = parser.getAttributeValue(null, "width");
        height = parser.getAttributeValue(null, "height");
        // The attributes are read first, while the parser still sits on the start tag where
        // getAttributeValue works.
        url = readText(parser);
    }
}
