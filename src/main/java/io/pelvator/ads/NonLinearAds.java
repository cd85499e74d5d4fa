/*
 * Parses a VAST NonLinearAds element from a pull parser positioned on its start tag, collecting
 * each NonLinear child and the Tracking entries of its TrackingEvents child. The constructor
 * consumes the element through its end tag and passes unknown children to skip from the base
 * class.
 */
package io.pelvator.ads;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 非线性广告模型
public final class NonLinearAds extends VastParserBase {
    public final ArrayList nonLinears = new ArrayList();
    public ArrayList trackingEvents;

    public NonLinearAds(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Event type 2 is XmlPullParser.START_TAG and 3 is END_TAG; the loop ends at this
        // element's own end tag because every child is consumed in full inside the loop.
        parser.require(2, null, "NonLinearAds");

        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                String name = parser.getName();
                if (name != null && name.equals("NonLinear")) {
                    // NonLinearAd must return with the parser on the matching end tag, or the
                    // require after it throws.
                    parser.require(2, null, "NonLinear");
                    this.nonLinears.add(new NonLinearAd(parser));
                    parser.require(3, null, "NonLinear");
                } else if (name != null && name.equals("TrackingEvents")) {
                    parser.require(2, null, "TrackingEvents");
                    ArrayList trackings = new ArrayList();
                    parser.require(2, null, "TrackingEvents");

                    // The inner loop reads Tracking children until the TrackingEvents end tag, and
                    // the labelled break leaves both loops at once.
                    trackingLoop:
                    while (true) {
                        while (true) {
                            if (parser.next() == 3) {
                                break trackingLoop;
                            }

                            if (parser.getEventType() == 2) {
                                String childName = parser.getName();
                                if (childName != null && childName.equals("Tracking")) {
                                    parser.require(2, null, "Tracking");
                                    trackings.add(new XmlEventEntry(parser));
                                    parser.require(3, null, "Tracking");
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                    }

                    // The list is replaced, not appended to, so with two TrackingEvents blocks
                    // only the last is kept; the field stays null when none appear.
                    this.trackingEvents = trackings;
                    parser.require(3, null, "TrackingEvents");
                } else {
                    skip(parser);
                }
            }
        }

    }
}
