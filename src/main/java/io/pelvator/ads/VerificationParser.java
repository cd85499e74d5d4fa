/*
 * Consumes one verification element from an XmlPullParser. It loops over the child events until an
 * END_TAG. JavaScriptResource and VerificationParameters children have their text read with
 * readText, and any other child element is passed to skip.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VerificationParser extends VastParserBase {
    public VerificationParser(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.getAttributeValue(null, "vendor");
        // The loop stops at the first END_TAG it sees. This works only because readText and skip
        // each consume their child's end tag, so the only END_TAG left is the parent's.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are stepped over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String elementName = parser.getName();
            if (elementName != null && elementName.equals("JavaScriptResource")) {
                // require throws XmlPullParserException if the parser is not on the expected start
                // tag.
                parser.require(XmlPullParser.START_TAG, null, "JavaScriptResource");
                parser.getAttributeValue(null, "apiFramework");
                readText(parser);
                // After readText the parser must be on the matching end tag, or require throws.
                parser.require(XmlPullParser.END_TAG, null, "JavaScriptResource");
            } else if (elementName != null && elementName.equals("VerificationParameters")) {
                parser.require(XmlPullParser.START_TAG, null, "VerificationParameters");
                readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "VerificationParameters");
            } else {
                // Unrecognized children are skipped as a whole, including their nested elements.
                skip(parser);
            }
        }
    }
}
