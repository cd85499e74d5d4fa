/*
 * Reads one Extension element from the pull parser: the callback gets each child's tag name,
 * builds AdVerifications and skips every other child so the parser moves past it.
 */
package io.pelvator.ads;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One Extension element; only its AdVerifications are kept.
 */
public final class ExtensionEntry extends VastParserBase {
    public AdVerificationInfo adVerifications;

    public ExtensionEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        readChildren(parser, name -> {
            if (name.equals("AdVerifications")) {
                // A second AdVerifications child replaces the first.
                adVerifications = new AdVerificationInfo(parser);
            } else {
                skip(parser);
            }
        });
    }
}
