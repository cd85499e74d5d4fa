/*
 * Parses one Icon element, keeping only its StaticResource child as a MediaFile.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An Icon of a Linear creative; clickThrough holds its image (StaticResource).
 */
public final class ClickTracking extends VastParserBase {
    public MediaFile clickThrough;

    public ClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Every other child is skipped whole; if several StaticResource elements appear, the last
        // one read is kept.
        readChildren(parser, name -> {
            if (name.equals("StaticResource")) {
                clickThrough = new MediaFile(parser);
            } else {
                skip(parser);
            }
        });
    }
}
