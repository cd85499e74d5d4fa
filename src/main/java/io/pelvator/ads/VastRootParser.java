/*
 * Parses a VAST root element from a pull parser positioned on its start tag, collecting each Ad
 * child as a VastAd into ads. Error text is consumed and other children are skipped, and ads stays
 * null when there is no Ad.
 */
package io.pelvator.ads;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastRootParser extends VastParserBase {
    public ArrayList ads;
    public VastRootParser(XmlPullParser xml) throws IOException, XmlPullParserException {
        xml.require(XmlPullParser.START_TAG, null, "VAST");
        xml.getAttributeValue(null, "version");

        // Every child is consumed up to its own end tag, so the first END_TAG met here is the
        // closing VAST tag; text events just fall through to the next call.
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xml.getName();
            if (name != null && name.equals("Error")) {

                xml.require(XmlPullParser.START_TAG, null, "Error");

                VastParserBase.readText(xml);
                xml.require(XmlPullParser.END_TAG, null, "Error");
                continue;
            }
            if (name != null && name.equals("Ad")) {
                if(ads == null){
                    ads = new ArrayList();
                }

                xml.require(XmlPullParser.START_TAG, null, "Ad");
                // VastAd must leave the parser on the Ad end tag, or the following require throws.
                ads.add(new VastAd(xml));
                xml.require(XmlPullParser.END_TAG, null, "Ad");
                continue;
            }
            VastParserBase.skip(xml);
        }
    }
}
