/*
 * Checks that VAST markup becomes a single VideoModel. The first test serves a chain of two
 * Wrapper ads and an InLine ad from a local HTTP server, lets the markup parser follow the chain
 * asynchronously, and polls until the model lands in the response bean. The other two tests build
 * a model from INLINE in the same thread through VastParser and buildVideoModel, so they need no
 * server. INLINE is also read by VideoPlaybackTest, so a change to it changes what that test
 * plays.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.bean.VideoSuccessCallback;
import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParsingTest {
    /**
     * Three MediaFiles are offered: a 640x360 mp4, a 1920x1080 webm and a 1280x720 mp4 whose URL
     * has spaces around it. Two companions follow: a static PNG, then an HTML one with its own
     * click-through and creativeView tracker. The assertions below depend on this order and these
     * sizes.
     */
    static final String INLINE = "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"inline-1\"><InLine>"
            + "<AdTitle>Title</AdTitle><Description>Desc</Description><Error>http://t/err</Error>"
            + "<Impression><![CDATA[http://t/imp-inline]]></Impression>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://t/start-inline</Tracking>"
            + "<Tracking event=\"firstQuartile\">http://t/q1</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://landing</ClickThrough><ClickTracking>http://t/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://cdn/small.mp4</MediaFile>"
            + "<MediaFile type=\"video/webm\" width=\"1920\" height=\"1080\">http://cdn/huge.webm</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\"> http://cdn/big.mp4 </MediaFile></MediaFiles>"
            + "</Linear></Creative><Creative><CompanionAds>"
            + "<Companion width=\"320\" height=\"480\"><StaticResource creativeType=\"image/png\">http://cdn/card.png</StaticResource></Companion>"
            + "<Companion width=\"300\" height=\"250\"><HTMLResource><![CDATA[<p>end card</p>]]></HTMLResource>"
            + "<CompanionClickThrough>http://card-landing</CompanionClickThrough>"
            + "<TrackingEvents><Tracking event=\"creativeView\">http://t/card-view</Tracking></TrackingEvents></Companion>"
            + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * Every wrapper built here adds one impression and one start tracker, and the CDATA section
     * keeps the next URL as plain text.
     */
    static String wrapper(String next) {
        return "<VAST version=\"3.0\"><Ad id=\"wrapper-1\"><Wrapper><VASTAdTagURI><![CDATA[" + next + "]]></VASTAdTagURI>"
                + "<Impression>http://t/imp-wrapper</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://t/start-wrapper</Tracking></TrackingEvents></Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }

    @Test
    public void wrapperChainBecomesOneVideoModel() throws Exception {
        // The InLine document is registered under /inline.xml, so it is the last hop of the chain.
        HttpServer server = PelvatorTestSupport.serve(PelvatorTestSupport.files("/inline.xml", INLINE));
        try {
            // wrapper -> wrapper -> InLine
            String second = wrapper(PelvatorTestSupport.base(server) + "/inline.xml");
            // The second wrapper gets a hand-written handler. It declares the exact body length
            // before writing, and close ends the exchange so the client sees a complete response.
            server.createContext("/wrapper2.xml", exchange -> {
                // The markup is ASCII, so its byte count equals its character count whatever the
                // default charset is.
                byte[] body = second.getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            AdxResponseBean bean = new AdxResponseBean();
            // Parsing starts at an outer wrapper that points to the second wrapper, which points
            // to the InLine ad, so the parser makes two fetches.
            new VastMarkupParser().parse(wrapper(PelvatorTestSupport.base(server) + "/wrapper2.xml"), new VideoSuccessCallback(bean, null));
            // parse returns before the chain is resolved, so the test polls the bean that the
            // callback fills.
            PelvatorTestSupport.waitFor(() -> bean.getVideoModel() != null);

            VideoModel model = bean.getVideoModel();
            // The 1280x720 mp4 beats the 640x360 one, the larger webm is not taken, and the spaces
            // around its URL are gone.
            assertEquals("the largest mp4", "http://cdn/big.mp4", model.getMediaUrl());
            // A Duration of 00:00:30 gives 30 seconds, and a skipoffset of 00:00:05 gives 5.
            assertEquals(30, model.getVideoDuration());
            assertEquals(5, model.getVideoSkipOffset());
            assertEquals("Title", model.getTitle());
            assertEquals("http://landing", model.getVastClickThroughUrl());
            // Impressions are gathered in chain order: outer wrapper, second wrapper, then the
            // InLine's CDATA impression. Both wrappers come from the same helper, so the wrapper
            // URL appears twice.
            assertEquals("[http://t/imp-wrapper, http://t/imp-wrapper, http://t/imp-inline]", model.getImpTracking().toString());
            assertEquals("[http://t/start-wrapper, http://t/start-wrapper, http://t/start-inline]",
                    model.getVideoEventUrls().get(VideoAdEvent.Event.AD_START).toString());
            // Only the InLine ad has a firstQuartile tracker, so there is one entry.
            assertEquals("[http://t/q1]", model.getVideoEventUrls().get(VideoAdEvent.Event.AD_FIRSTQUARTILE).toString());
            assertEquals("[http://t/click]", model.getClickTracking().toString());
            // the HTML companion is preferred over the static one
            assertTrue(model.isHasEndCard());
            // The CDATA body of the HTML companion is taken as it is, and its click-through and
            // creativeView tracker come with it.
            assertEquals("<p>end card</p>", model.getEndCardCreativeModel().getHtml());
            assertEquals("http://card-landing", model.getEndCardCreativeModel().getClickUrl());
            assertEquals("[http://t/card-view]", model.getEndCardCreativeModel().getImpTrackers().toString());
        } finally {
            // The server stops in finally with no grace delay, so a failed assertion still frees
            // the port.
            server.stop(0);
        }
    }

    @Test
    public void staticCompanionBecomesALinkedImage() {
        // The greedy match runs from the 300-wide companion to the last closing Companion tag,
        // which removes only the HTML companion and keeps the static one.
        String inline = INLINE.replaceAll("<Companion width=\"300\".*</Companion>", "");
        VastParser parser = new VastParser(inline);
        VideoModel model = VastMarkupParser.buildVideoModel(parser, parser);
        String html = model.getEndCardCreativeModel().getHtml();
        // The PNG must appear as an img src in the end-card HTML; the HTML itself is the failure
        // message.
        assertTrue(html, html.contains("src=\"http://cdn/card.png\""));
    }

    @Test
    public void anEmptyMediaFileIsPassedOverForALargerOne() {
        // The 640x360 file's URL is emptied, and the 1280x720 file must still be chosen.
        VastParser parser = new VastParser(INLINE.replace("http://cdn/small.mp4", ""));
        assertEquals("http://cdn/big.mp4", VastMarkupParser.buildVideoModel(parser, parser).getMediaUrl());
    }
}
