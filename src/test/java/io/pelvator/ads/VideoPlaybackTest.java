/*
 * Plays an interstitial video ad under Robolectric from markup without impressions, then checks
 * the exact order of the trackers it queues. The ad loads from a bid and is shown through
 * CustomInterstitialActivity. The clip is registered in setUp as 8 seconds long, and the test
 * drives playback by advancing the main looper clock. The tracker queue is reset before each test
 * so counts start at zero.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import io.pelvator.ads.api.interstitial.CustomInterstitialActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A VAST video plays: quartiles, mute and unmute, the end card, the close; each is tracked. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * The non-greedy patterns remove each Impression and replace only the linear's TrackingEvents
     * block, which begins with the start tracker. The companion's creativeView block is left in
     * place, so the end card still yields one impression.
     */
    static final String VAST = VastParsingTest.INLINE
            .replaceAll("<Impression>.*?</Impression>", "")
            .replaceAll("<TrackingEvents><Tracking event=\"start\".*?</TrackingEvents>", "<TrackingEvents>"
                    + "<Tracking event=\"firstQuartile\">http://t/q1</Tracking><Tracking event=\"midpoint\">http://t/mid</Tracking>"
                    + "<Tracking event=\"thirdQuartile\">http://t/q3</Tracking><Tracking event=\"complete\">http://t/complete</Tracking>"
                    + "<Tracking event=\"mute\">http://t/mute</Tracking><Tracking event=\"unmute\">http://t/unmute</Tracking>"
                    + "<Tracking event=\"closeLinear\">http://t/close</Tracking></TrackingEvents>");

    @Before
    public void setUp() {
        PelvatorTestSupport.freshTrackerQueue();
        // The player reports an 8000 ms duration for the ad's chosen media URL, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn/big.mp4"), new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @Test
    public void quartilesVolumeEndCardAndCloseAreTracked() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl();
        ad.setContext(RuntimeEnvironment.getApplication());
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(3, VAST));
        // Loading is asynchronous, so the test waits until the ad reports ready before showing it.
        PelvatorTestSupport.waitFor(ad::isReady);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host, null);
        // show only records a start intent, so the test builds the activity from that intent
        // itself.
        ActivityController<CustomInterstitialActivity> shown =
                Robolectric.buildActivity(CustomInterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PubVideoView video = (PubVideoView) ad.adView2.videoView;
        PelvatorTestSupport.surfaceReady(video);

        // The video starts muted, so the first click queues unmute and the second queues mute.
        video.volumeController.performClick();
        video.volumeController.performClick();
        // Nine one-second looper steps give 9000 ms, which passes the 8000 ms clip and reaches
        // completion.
        for (int i = 0; i < 9; i++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertTrue(video.videoViewBase.isCompletion);
        assertEquals(View.VISIBLE, video.companionView.getVisibility());
        // Two volume trackers, three quartiles and complete make six, so the seventh is the end
        // card's creativeView.
        PelvatorTestSupport.waitFor(() -> PelvatorTestSupport.queuedTrackers().size() == 7); // the end card's impression
        ad.adView2.closeButton.performClick();
        // The activity is torn down after the close click, and the close tracker becomes the
        // eighth entry.
        shown.pause().stop().destroy();
        PelvatorTestSupport.waitFor(() -> PelvatorTestSupport.queuedTrackers().size() == 8);
        assertEquals("[unmute http://t/unmute, mute http://t/mute, fq http://t/q1, mid http://t/mid, tq http://t/q3, "
                + "complete http://t/complete, imp http://t/card-view, close http://t/close]", PelvatorTestSupport.queuedTrackers().toString());
    }
}
