/*
 * Parses a VAST Linear element into one object: the skipoffset attribute, then each child by name,
 * with Duration and VideoClicks stored as single fields and Tracking, MediaFile and Icon elements
 * gathered into lists through nested readChildren passes. The nested VideoClicks class applies the
 * same pattern to the click-through URL and click trackers.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A Linear creative: duration (title), skip offset (adId), tracking events, media files, video
 * clicks and icons.
 */
public final class Creative extends VastParserBase {
    public String adId;
    public VastXmlParser title;
    public final ArrayList<XmlEventEntry> trackingEvents = new ArrayList<>();
    public final ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    public VideoClicks mediaFilesHolder;
    public final ArrayList<ClickTracking> clickTrackings = new ArrayList<>();

    public Creative(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Read before readChildren, since attributes are available only while the parser sits on
        // the Linear start tag; it is null when the attribute is absent.
        adId = parser.getAttributeValue(null, "skipoffset");
        readChildren(parser, name -> {
            // A repeated Duration or VideoClicks replaces the earlier one, while repeated
            // Tracking, MediaFile and Icon entries accumulate in document order.
            switch (name) {
                case "Duration":
                    title = new VastXmlParser(parser);
                    break;
                case "TrackingEvents":
                    // TrackingEvents, MediaFiles and Icons are wrappers, so each is read one level
                    // deeper and only its expected child name is kept; anything else inside is
                    // skipped.
                    readChildren(parser, child -> {
                        if (child.equals("Tracking")) {
                            trackingEvents.add(new XmlEventEntry(parser));
                        } else {
                            skip(parser);
                        }
                    });
                    break;
                case "MediaFiles":
                    readChildren(parser, child -> {
                        if (child.equals("MediaFile")) {
                            mediaFiles.add(new MediaFile(parser));
                        } else {
                            skip(parser);
                        }
                    });
                    break;
                case "VideoClicks":
                    mediaFilesHolder = new VideoClicks(parser);
                    break;
                case "Icons":
                    readChildren(parser, child -> {
                        if (child.equals("Icon")) {
                            clickTrackings.add(new ClickTracking(parser));
                        } else {
                            skip(parser);
                        }
                    });
                    break;
                // Elements with other names are skipped with their subtree, keeping the parser
                // positioned for the next sibling.
                default:
                    skip(parser);
            }
        });
    }

    /**
     * VideoClicks: the click-through URL and the click trackers.
     */
    public static final class VideoClicks extends VastParserBase {
        public XmlAdConfigParser clickThrough;
        public final ArrayList<XmlNodeParser> files = new ArrayList<>();

        /**
         * Only the last ClickThrough is kept; every ClickTracking is added to files in order.
         */
        public VideoClicks(XmlPullParser parser) throws IOException, XmlPullParserException {
            readChildren(parser, name -> {
                if (name.equals("ClickThrough")) {
                    clickThrough = new XmlAdConfigParser(parser);
                } else if (name.equals("ClickTracking")) {
                    files.add(new XmlNodeParser(parser));
                } else {
                    skip(parser);
                }
            });
        }
    }
}
