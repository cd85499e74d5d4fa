/*
 * Parses an Extensions element into one ExtensionEntry per Extension child and skips any other
 * child element.
 */
package io.pelvator.ads;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExtensionList extends VastParserBase {
    public final ArrayList<ExtensionEntry> entries = new ArrayList<>();

    public ExtensionList(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        String str = "Extensions";
        // XmlPullParser event 2 is START_TAG and 3 is END_TAG; the parser must start on the
        // Extensions start tag or require throws.
        xmlPullParser.require(2, null, str);
        // Text and other non-start events are ignored; the loop stops at the first END_TAG
        // returned by next().
        while (xmlPullParser.next() != 3) {
            if (xmlPullParser.getEventType() == 2) {
                String name = xmlPullParser.getName();
                if (name == null || !name.equals("Extension")) {
                    skip(xmlPullParser);
                } else {
                    String str2 = "Extension";
                    xmlPullParser.require(2, null, str2);
                    this.entries.add(new ExtensionEntry(xmlPullParser));
                    // ExtensionEntry must leave the parser on the matching Extension end tag,
                    // otherwise require throws XmlPullParserException.
                    xmlPullParser.require(3, null, str2);
                }
            }
        }
    }
}
