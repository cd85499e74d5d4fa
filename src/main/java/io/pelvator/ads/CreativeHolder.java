/*
 * Parses one Creative element into its Linear creative, NonLinearAds and list of companions, and
 * readCreatives walks a Creatives element to build one holder per Creative child.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One Creative element: its Linear part, its NonLinearAds and its companions.
 */
public final class CreativeHolder extends VastParserBase {
    public Creative creative;
    public NonLinearAds nonLinearAds;
    public final ArrayList<CompanionAd> companions = new ArrayList<>();

    public CreativeHolder(XmlPullParser parser) throws IOException, XmlPullParserException {
        readChildren(parser, name -> {
            // A second Linear or NonLinearAds replaces the first, while every Companion inside
            // CompanionAds is added in order.
            switch (name) {
                case "Linear":
                    creative = new Creative(parser);
                    break;
                case "NonLinearAds":
                    nonLinearAds = new NonLinearAds(parser);
                    break;
                case "CompanionAds":
                    // CompanionAds is a wrapper, so its children are read one level deeper and
                    // non-Companion entries are skipped.
                    readChildren(parser, child -> {
                        if (child.equals("Companion")) {
                            companions.add(new CompanionAd(parser));
                        } else {
                            skip(parser);
                        }
                    });
                    break;
                default:
                    skip(parser);
            }
        });
    }

    /**
     * Reads the Creative children of a Creatives element into the list.
     */
    public static void readCreatives(XmlPullParser parser, ArrayList<CreativeHolder> creatives) throws IOException, XmlPullParserException {
        // Appends to the caller's list rather than replacing it, so calling it twice collects the
        // creatives of both elements.
        readChildren(parser, name -> {
            if (name.equals("Creative")) {
                creatives.add(new CreativeHolder(parser));
            } else {
                skip(parser);
            }
        });
    }
}
