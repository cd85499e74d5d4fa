package io.pelvator.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashShowTest {
    /**
     * Callback names in order of arrival; both tests use the same recorder.
     */
    final List<String> events = new ArrayList<>();
    final AdActionCallback recorder = new AdActionCallback() {
        public void onAdShow() { events.add("shown"); }
        public void onAdClick(String deeplink, String ldp) { events.add("click"); }
        public void onAdFail(String code, String msg) { events.add("failed " + msg); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClose() { events.add("closed"); }
    };

    @Before
    public void setUp() {
        PelvatorTestSupport.freshTrackerQueue();
    }

    @Test
    public void countdownFromTheImpressionSkipClosesOnce() throws Exception {
        SplashAdWrapper ad = new SplashAdWrapper();
        ad.setContext(RuntimeEnvironment.getApplication());
        ad.platData = ExpressViewsTest.slot(320, 480);
        // The countdown runs from this skipTime of 3 and starts with the impression; 3 s later the
        // label reads Skip 0.
        ad.platData.skipTime = 3;
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(1, "<p>splash</p>",
                ",\"imp_link\":\"http://t/imp\",\"clk_link\":\"http://t/click\""));
        PelvatorTestSupport.waitFor(ad::isReady);

        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(app);
        app.setContentView(container);
        ad.showSplash(app, container, recorder);
        PelvatorTestSupport.waitFor(() -> events.contains("impression"));
        assertEquals(ad.splashAd, container.getChildAt(0));
        TextView time = ad.splashAd.timeView.findViewById(R.id.p_left_time);
        assertEquals("Skip 2", time.getText().toString());

        // A click on the ad root and then a tap on the skip label: exactly one click and one
        // closed are reported, and the view is emptied once the countdown ends.
        ad.splashAd.findViewById(R.id.p_ad_root).performClick();
        ad.splashAd.timeView.performClick();
        // the countdown still ends, and the view is cleaned up; the close was told once
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Skip 0", time.getText().toString());
        assertEquals(0, ad.splashAd.getChildCount());
        assertEquals("[shown, impression, click, closed]", events.toString());
        PelvatorTestSupport.waitFor(() -> PelvatorTestSupport.queuedTrackers().size() == 2);
    }

    @Test
    public void notReadyIsAFailedShow() {
        SplashAdWrapper ad = new SplashAdWrapper();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // No bid was given, so the show fails at once with the not-ready message and reports
        // nothing else.
        ad.showSplash(app, new FrameLayout(app), recorder);
        assertEquals("[failed " + AdBaseError.AD_NOT_READY.errorMessage + "]", events.toString());
    }
}
