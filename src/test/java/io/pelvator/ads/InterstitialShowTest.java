/*
 * Runs an interstitial from bid to close. The bid carries an HTML link and two tracker URLs, and
 * showing it from a host activity starts CustomInterstitialActivity, which the test builds from
 * the recorded intent. The ordered listener log and the tracker queue are then checked at each
 * step: one impression tracker after showing, one click tracker though the link is tapped twice,
 * and a single close after the activity is destroyed.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import io.pelvator.ads.api.interstitial.CustomInterstitialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialShowTest {
    final List<String> events = new ArrayList<>();
    /**
     * Records each callback in order; a show failure adds its second argument so a failure reason
     * would show up in the assertion message.
     */
    final BannerEventListener listener = new BannerEventListener() {
        public void onEnter() { events.add("enter"); }
        public void onShowFailed(String a, String b) { events.add("failed " + b); }
        public void onClick(String a, String b) { events.add("click"); }
        public void onImpression() { events.add("impression"); }
        public void onClosed() { events.add("closed"); }
    };

    @Before
    public void setUp() {
        PelvatorTestSupport.freshTrackerQueue();
    }

    @Test
    public void shownWithImpressionOnceClickAndClose() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl();
        ad.setContext(RuntimeEnvironment.getApplication());
        // The extra JSON text is appended inside the bid, adding imp_link and clk_link so the
        // trackers sent can be matched against these URLs.
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(1, "<a href=\"http://landing\">ad</a>",
                ",\"imp_link\":\"http://t/imp\",\"clk_link\":\"http://t/click\""));
        PelvatorTestSupport.waitFor(ad::isReady);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host, listener);
        // Robolectric only records the intent, so the test builds the activity itself to bring the
        // interstitial on screen.
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomInterstitialActivity.class.getName(), launched.getComponent().getClassName());
        ActivityController<CustomInterstitialActivity> shown = Robolectric.buildActivity(CustomInterstitialActivity.class, launched).setup();
        PelvatorTestSupport.waitFor(() -> events.contains("impression"));
        assertEquals("[enter, impression]", events.toString());
        // Only the impression tracker is queued at this point.
        PelvatorTestSupport.waitFor(() -> PelvatorTestSupport.queuedTrackers().size() == 1); // the impression's tracker
        // the page is loaded once it is seen
        PubWebView web = (PubWebView) ad.adView2.videoView;
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());

        // a link in the page is a click: trackers once, the landing page opens
        new PubWebViewClient(web).shouldOverrideUrlLoading(web, "http://landing");
        // The second identical override adds a second "click" event, yet the final tracker list
        // still holds only one click URL.
        new PubWebViewClient(web).shouldOverrideUrlLoading(web, "http://landing");
        // The landing page is started through the application context, so it is read from the
        // application's shadow rather than the host's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://landing", opened.getDataString());

        // the close button finishes the activity, which tells the close once
        ad.adView2.closeButton.performClick();
        assertTrue(shown.get().isFinishing());
        // Runs the rest of the lifecycle before the log is checked, so any close callback tied to
        // teardown has already fired.
        shown.pause().stop().destroy();
        assertEquals("[enter, impression, click, click, closed]", events.toString());
        PelvatorTestSupport.waitFor(() -> PelvatorTestSupport.queuedTrackers().size() == 2);
        // Trackers are queued in firing order: impression first, then click.
        assertEquals("[imp http://t/imp, click http://t/click]", PelvatorTestSupport.queuedTrackers().toString());
    }
}
