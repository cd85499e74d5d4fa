/*
 * Reads a VAST Wrapper element's children in one pass. Impression and Creatives entries go into
 * lists, VASTAdTagURI keeps the address of the next document, and any other element is skipped
 * whole.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A Wrapper ad: its impressions and creatives (trackers added to the wrapped ad's) and the URL of
 * the next VAST document.
 */
public final class VastWrapper extends VastParserBase {
    public final ArrayList<VastElementParser> impressions = new ArrayList<>();
    public final ArrayList<CreativeHolder> creatives = new ArrayList<>();
    /**
     * Stays null when the element has no VASTAdTagURI. If the element repeats, the last value read
     * wins.
     */
    public String vastAdTagUri;

    public VastWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        readChildren(parser, name -> {
            switch (name) {
                case "Impression":
                    impressions.add(new VastElementParser(parser));
                    break;
                case "Creatives":
                    CreativeHolder.readCreatives(parser, creatives);
                    break;
                case "VASTAdTagURI":
                    vastAdTagUri = readText(parser);
                    break;
                default:
                    // Consuming unknown elements whole keeps readChildren from mistaking a nested
                    // end tag for the wrapper's.
                    skip(parser);
            }
        });
    }
}
