/*
 * Shows a rewarded VAST ad from start to finish: the ad launches RewardVideoActivity from a host
 * activity, the test builds that activity and supplies the video surface itself, then advances the
 * main looper through playback. The recorder from PelvatorTestSupport turns each callback into a
 * word, so the whole callback order is checked as one string.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.pelvator.ads.api.reward.RewardVideoActivity;

import java.util.ArrayList;
import java.util.List;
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

@RunWith(RobolectricTestRunner.class)
public class RewardedShowTest {
    @Before
    public void setUp() {
        PelvatorTestSupport.freshTrackerQueue();
        // Gives Robolectric's media player a 3000 ms duration for the VAST media URL, which sets
        // the reward countdown checked below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn/big.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void rewardAfterTheVideoThenTheCloseButton() throws Exception {
        RewardVideoAd ad = new RewardVideoAd();
        ad.setContext(RuntimeEnvironment.getApplication());
        new AdxResponseCallback(ad).onAdxData(PelvatorTestSupport.bid(3, VastParsingTest.INLINE));
        PelvatorTestSupport.waitFor(ad::isReady);

        List<String> events = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host, PelvatorTestSupport.rewardRecorder(events));
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), launched.getComponent().getClassName());
        ActivityController<RewardVideoActivity> shown = Robolectric.buildActivity(RewardVideoActivity.class, launched).setup();
        PubVideoView video = (PubVideoView) ad.adRender.videoView;
        // With no hardware rendering the surface is made available by hand; the close button is
        // still hidden at this point.
        PelvatorTestSupport.surfaceReady(video);
        assertEquals(View.GONE, ad.adRender.closeButton.getVisibility());

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        String countdown = ((TextView) ad.adRender.timeView.findViewById(R.id.p_left_time)).getText().toString();
        // About 1.1 s into the 3 s video the countdown shows 2 s left; four more seconds run past
        // the end, after which the reward comes before video end and the close button shows.
        assertEquals("Reward in 2 s", countdown);
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertEquals("[shown, impression, video start, reward, video end]", events.toString());
        assertEquals(View.VISIBLE, ad.adRender.closeButton.getVisibility());

        // The close button finishes the activity, and closed is the last event once the activity
        // is destroyed.
        ad.adRender.closeButton.performClick();
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        assertEquals("closed", events.get(events.size() - 1));
    }
}
