/*
 * Drives a banner ad and a native express ad through the same flow. A bid is fed into the response
 * callback, the test waits until the ad is ready, then takes its render view and attaches it to a
 * live activity. Each listener callback is written to an ordered list, and the order checks that
 * the view is shown, fires its impression once, reports a click and reports a close. Loading is
 * asynchronous, so every step that depends on it polls with waitFor.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner and native express views in a page: shown, impression once, click, close. */
@RunWith(RobolectricTestRunner.class)
public class ExpressViewsTest {
    /**
     * Ordered callback log; the final assertions compare its whole string form, so both extra and
     * missing events fail.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts from a fresh tracker queue, so trackers queued by an earlier test
        // cannot leak in.
        PelvatorTestSupport.freshTrackerQueue();
    }

    /**
     * Builds the slot data an ad reads before loading: marked hot and sized to the requested width
     * and height in pixels.
     */
    static CustomPlatData slot(int width, int height) {
        CustomPlatData slot = new CustomPlatData();
        slot.isHot = true;
        slot.adWidth = width;
        slot.adHeight = height;
        return slot;
    }

    /**
     * The view needs a resumed activity window, because its shown and impression events depend on
     * being attached. The 320x250 frame gives it a real size.
     */
    static void showInPage(View ad) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(page);
        page.setContentView(frame);
        frame.addView(ad, new FrameLayout.LayoutParams(320, 250));
    }

    @Test
    public void bannerView() throws Exception {
        BannerAdxAd ad = new BannerAdxAd();
        ad.setContext(RuntimeEnvironment.getApplication());
        ad.platData = slot(300, 250);
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(1, "<p>banner</p>"));
        // onAdxData returns before the creative is ready, so the test polls before asking for the
        // render view.
        PelvatorTestSupport.waitFor(ad::isReady);
        OpenAdSource banner = (OpenAdSource) ad.getRenderView();
        banner.setCustomBannerShowListener(new AdShowListener() {
            public void onShown() { events.add("shown"); }
            public void onImpression() { events.add("impression"); }
            public void onClick(String deeplink, String ldp) { events.add("click"); }
            public void onClose() { events.add("closed"); }
        });
        showInPage(banner);
        // The impression arrives asynchronously after attachment, so the test waits for it before
        // it taps anything.
        PelvatorTestSupport.waitFor(() -> events.contains("impression"));
        assertNotNull(shadowOf((PubWebView) banner.videoView).getLastLoadDataWithBaseURL());
        // the 300x250 template (its media container stands above the info row)
        assertNotNull(banner.findViewById(R.id.p_ad_title_desc));
        banner.findViewById(R.id.p_ad_root).performClick();
        // There are two taps, but the expected log holds a single "click".
        banner.findViewById(R.id.p_ad_root).performClick();
        banner.findViewById(R.id.p_ad_close).performClick();
        assertEquals("[shown, impression, click, closed]", events.toString());
    }

    /**
     * Same flow for the native express view, fed with the inline VAST document from
     * VastParsingTest.
     */
    @Test
    public void nativeExpressView() throws Exception {
        NativeAdImpl ad = new NativeAdImpl();
        ad.setContext(RuntimeEnvironment.getApplication());
        ad.platData = slot(320, 250);
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(3, VastParsingTest.INLINE));
        PelvatorTestSupport.waitFor(ad::isReady);
        CustomNativeView view = (CustomNativeView) ad.getRenderView();
        view.setCustomNativeShowListener(new AdStateListener() {
            public void onAdShown() { events.add("shown"); }
            public void onAdImpression() { events.add("impression"); }
            public void onAdClick(String deeplink, String ldp) { events.add("click"); }
            public void onAdClosed() { events.add("closed"); }
        });
        showInPage(view);
        PelvatorTestSupport.waitFor(() -> events.contains("impression"));
        // the video may play once the view is seen
        assertTrue(((PubVideoView) view.videoView).videoViewBase.isExposurePlay);
        // One tap on the root followed by the close button must yield exactly one click and one
        // close.
        view.findViewById(R.id.p_ad_root).performClick();
        view.findViewById(R.id.p_ad_close).performClick();
        assertEquals("[shown, impression, click, closed]", events.toString());
    }
}
