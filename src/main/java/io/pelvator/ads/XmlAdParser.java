/*
 * VAST text element built from an XmlPullParser. All parsing is left to VastTextElement, and its
 * IO and XML exceptions pass to the caller.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlAdParser extends VastTextElement {

  public XmlAdParser(final XmlPullParser parser)
      throws IOException, XmlPullParserException {
    super(parser);
  }
}
