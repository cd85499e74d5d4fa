/*
 * Steps the pull parser through one AdVerifications element. Verification children go through
 * VerificationParser, every other child is skipped, and parse errors reach the caller.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import java.io.Serializable;

/**
 * An AdVerifications element: its Verification children are read (and not kept).
 */
public final class AdVerificationInfo extends VastParserBase implements Serializable {
    public AdVerificationInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
        readChildren(parser, name -> {
            if (name.equals("Verification")) {
                new VerificationParser(parser);
            } else {
                skip(parser);
            }
        });
    }
}
