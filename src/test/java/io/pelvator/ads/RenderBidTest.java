/*
 * Feeds single-bid responses from PelvatorTestSupport.bid into AdxResponseCallback for an
 * interstitial, a native and a rewarded ad, waits until each one reports ready, then inspects the
 * view it built. setUp gives every test a fresh tracker queue with the network marked unavailable,
 * so no tracker is uploaded.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bid becomes the ad's view: HTML in a web view, a native image, a VAST video. */
@RunWith(RobolectricTestRunner.class)
public class RenderBidTest {
    @Before
    public void setUp() {
        PelvatorTestSupport.freshTrackerQueue();
    }

    @Test
    public void htmlBidRendersAWebViewInTheInterstitial() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl();
        ad.setContext(RuntimeEnvironment.getApplication());
        // The bid helper sets the price to 1.5, so the ${AUCTION_PRICE} macro in the markup must
        // be replaced by 1.5 before the HTML reaches the web view.
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(1, "<html><body>ad ${AUCTION_PRICE}</body></html>"));
        PelvatorTestSupport.waitFor(ad::isReady);
        assertTrue(ad.adView2.videoView instanceof PubWebView);
        assertEquals("<html><body>ad 1.5</body></html>", ((PubWebView) ad.adView2.videoView).webData);

        // a web view given no HTML size fills the box it is measured in
        PubWebView unsized = new PubWebView(RuntimeEnvironment.getApplication());
        unsized.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(320, unsized.getMeasuredWidth());
    }

    @Test
    public void nativeBidRendersItsImageAndTexts() throws Exception {
        Map<String, byte[]> files = PelvatorTestSupport.files();
        // The image is a PNG from the app's own resources, served by a local HTTP server so the
        // image asset is fetched over a real connection.
        files.put("/img.png", Files.readAllBytes(Paths.get("src/main/res/drawable/p_button_back.png")));
        HttpServer server = PelvatorTestSupport.serve(files);
        try {
            // The title asset must land in p_ad_title and the data asset of type 12 on the install
            // button; the image URL points at the local server.
            String adm = "{\"native\":{\"assets\":[{\"title\":{\"text\":\"Word Game\"}},"
                    + "{\"img\":{\"type\":3,\"url\":\"" + PelvatorTestSupport.base(server) + "/img.png\"}},"
                    + "{\"data\":{\"type\":2,\"value\":\"Play now\"}},{\"data\":{\"type\":12,\"value\":\"Install\"}}],"
                    + "\"link\":{\"url\":\"http://landing\"}}}";
            NativeAdImpl ad = new NativeAdImpl();
            ad.setContext(RuntimeEnvironment.getApplication());
            new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(2, adm));
            PelvatorTestSupport.waitFor(ad::isReady);
            CustomNativeView view = (CustomNativeView) ad.getRenderView();
            ImageAdView image = (ImageAdView) view.videoView;
            // A non-null drawable shows the image was already set when the ad reported ready.
            assertTrue(image.imageView.getDrawable() != null);
            assertEquals("Word Game", ((TextView) view.findViewById(R.id.p_ad_title)).getText().toString());
            assertEquals("Install", ((TextView) view.findViewById(R.id.p_ad_install_btn)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void vastBidRendersAVideoInTheRewardView() throws Exception {
        RewardVideoAd ad = new RewardVideoAd();
        ad.setContext(RuntimeEnvironment.getApplication());
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(3, VastParsingTest.INLINE));
        PelvatorTestSupport.waitFor(ad::isReady);
        assertTrue(ad.adRender.videoView instanceof PubVideoView);
        assertEquals("http://cdn/big.mp4", ad.videoModel.getMediaUrl());
    }
}
