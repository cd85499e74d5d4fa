/*
 * Builds an InLine ad from the pull parser by matching each child tag name to its own parser type.
 * Repeatable children are collected in lists, single ones go into fields, and unknown children are
 * skipped.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An InLine ad: impressions, creatives, error and title texts, verifications and extensions.
 */
public final class InLine extends VastParserBase {
    public final ArrayList<VastElementParser> impressions = new ArrayList<>();
    public final ArrayList<CreativeHolder> creatives = new ArrayList<>();
    public TrackingExtension error;
    public XmlTagParser adTitle;
    public XmlParserEntry description;
    public XmlAdParser advertiser;
    public AdVerificationInfo adVerifications;
    public ExtensionList extensions;

    public InLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        readChildren(parser, name -> {
            switch (name) {
                case "Impression":
                    // Each Impression is added in document order, so several impression URLs all
                    // survive.
                    impressions.add(new VastElementParser(parser));
                    break;
                case "Creatives":
                    // The list is passed in to be filled rather than assigned, since the field is
                    // final.
                    CreativeHolder.readCreatives(parser, creatives);
                    break;
                case "Error":
                    // Error, AdTitle, Description, Advertiser, AdVerifications and Extensions are
                    // single fields. A repeated tag overwrites the earlier value, and a missing
                    // tag leaves the field null.
                    error = new TrackingExtension(parser);
                    break;
                case "AdTitle":
                    adTitle = new XmlTagParser(parser);
                    break;
                case "Description":
                    description = new XmlParserEntry(parser);
                    break;
                case "Advertiser":
                    advertiser = new XmlAdParser(parser);
                    break;
                case "AdVerifications":
                    adVerifications = new AdVerificationInfo(parser);
                    break;
                case "Extensions":
                    extensions = new ExtensionList(parser);
                    break;
                default:
                    // Unknown children must still be consumed so the parser ends past them before
                    // the next sibling is read.
                    skip(parser);
            }
        });
    }
}
