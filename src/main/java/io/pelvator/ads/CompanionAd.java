/*
 * Parses one Companion element: the size attributes are read first, then each child element is
 * parsed by its own class, with single resources stored in fields and click trackers and Tracking
 * events collected in lists.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A Companion (end card): size, its static, HTML or iframe resource, click-through, click trackers
 * and tracking events.
 */
public final class CompanionAd extends VastParserBase {
    public final String width;
    public final String height;
    public CreativeAd staticResource;
    public VastExtensionsParser htmlResource;
    public ImpressionExtension iFrameResource;
    public XmlAdConfigParser clickThrough;
    public final ArrayList<XmlAdSourceParser> clickTrackings = new ArrayList<>();
    public final ArrayList<XmlEventEntry> trackingEvents = new ArrayList<>();

    public CompanionAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Attributes are read while the parser is still on the Companion start tag, before
        // readChildren moves past it; each is null if absent and is kept as text, not parsed into
        // a number.
        width = parser.getAttributeValue(null, "width");
        height = parser.getAttributeValue(null, "height");
        readChildren(parser, name -> {
            // Resource and click-through fields keep the last matching element if one repeats;
            // CompanionClickTracking elements all go into clickTrackings in document order.
            switch (name) {
                case "StaticResource":
                    staticResource = new CreativeAd(parser);
                    break;
                case "HTMLResource":
                    htmlResource = new VastExtensionsParser(parser);
                    break;
                case "IFrameResource":
                    iFrameResource = new ImpressionExtension(parser);
                    break;
                case "CompanionClickThrough":
                    clickThrough = new XmlAdConfigParser(parser);
                    break;
                case "CompanionClickTracking":
                    clickTrackings.add(new XmlAdSourceParser(parser));
                    break;
                case "TrackingEvents":
                    // TrackingEvents is a wrapper, so its children are read one level deeper and
                    // only Tracking elements are kept.
                    readChildren(parser, child -> {
                        if (child.equals("Tracking")) {
                            trackingEvents.add(new XmlEventEntry(parser));
                        } else {
                            skip(parser);
                        }
                    });
                    break;
                // Unknown elements are skipped with their whole subtree so the parser stays
                // aligned for the next sibling.
                default:
                    skip(parser);
            }
        });
    }
}
