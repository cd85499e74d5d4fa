/*
 * Captures the text content of the element the parser is currently on into creativeValue using
 * VastParserBase.readText; read and parse errors propagate to the caller.
 */
package io.pelvator.ads;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取当前节点的 creativeType 属性和文本内容。
 */
public final class CreativeAd extends VastParserBase {
    public final String creativeValue;

    public CreativeAd(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // 读取 creativeType 属性（结果未使用）
        xmlPullParser.getAttributeValue(null, "creativeType");

        // 读取节点下的文本内容
        this.creativeValue = VastParserBase.readText(xmlPullParser);
    }
}
