/*
 * Base for VAST XML elements whose content is text: the constructor reads the element text through
 * VastParserBase.readText and keeps it in the text field.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlAdBase extends VastParserBase{
    public final String text;
    public XmlAdBase(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        xmlPullParser.getAttributeValue((String)null, "id");
        this.text = VastParserBase.readText(xmlPullParser);
    }
}
