package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the VAST element readers. Each reader starts on its element's start tag and leaves the
 * parser on the matching end tag.
 */
public abstract class VastParserBase {

    /**
     * Returns the trimmed text of the current element ("" when it has none) and leaves the parser
     * on its end tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result == null ? "" : result.trim();
    }

    /**
     * Consumes the current element with all its children.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the children of the current element: each START_TAG goes to the reader, which must
     * consume it. Returns on the element's end tag.
     */
    public static void readChildren(XmlPullParser parser, ChildReader reader) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                reader.read(parser.getName() == null ? "" : parser.getName());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    public interface ChildReader {
        void read(String name) throws IOException, XmlPullParserException;
    }
}
