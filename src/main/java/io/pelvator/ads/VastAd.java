/*
 * Parses one VAST Ad element from a pull parser positioned on its start tag. It records the id and
 * builds an InLine or a VastWrapper from the matching child, skipping any other child. On return
 * the parser sits on the Ad end tag.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastAd extends VastParserBase {
    public String id;
    public InLine inLine;
    public VastWrapper wrapper;

    public VastAd(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // Event codes 2 and 3 are XmlPullParser.START_TAG and END_TAG. A parser that is not on an
        // Ad start tag throws XmlPullParserException.
        xmlPullParser.require(2, (String) null, "Ad");
        this.id = xmlPullParser.getAttributeValue((String) null, "id");
        // The sequence attribute is read but its value is not kept.
        xmlPullParser.getAttributeValue((String) null, "sequence");

        // Each nested child is consumed entirely, by InLine, VastWrapper or skip, so the first
        // END_TAG reached here is Ad's own. If an InLine or Wrapper appears more than once, the
        // last one wins.
        while (xmlPullParser.next() != 3) {
            if (xmlPullParser.getEventType() != 2) {
                continue;
            }
            String name = xmlPullParser.getName();
            if (name != null && name.equals("InLine")) {
                xmlPullParser.require(2, (String) null, "InLine");
                this.inLine = new InLine(xmlPullParser);
                xmlPullParser.require(3, (String) null, "InLine");
                continue;
            }

            if (name != null && name.equals("Wrapper")) {
                xmlPullParser.require(2, (String) null, "Wrapper");
                this.wrapper = new VastWrapper(xmlPullParser);
                xmlPullParser.require(3, (String) null, "Wrapper");
                continue;
            }

            VastParserBase.skip(xmlPullParser);
        }
    }
}
