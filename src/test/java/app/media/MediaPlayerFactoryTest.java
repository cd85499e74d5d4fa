/*
 * Under Robolectric, checks that createMediaPlayer returns a player and that two calls with the
 * same context return two distinct instances, so the factory does not hand out a cached player.
 */
package app.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.media.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerFactoryTest {
    @Test
    public void createsANewMediaPlayerOnEveryCall() {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayer player = MediaPlayerFactory.createMediaPlayer(context);
        assertNotNull(player);
        assertNotSame(player, MediaPlayerFactory.createMediaPlayer(context));
    }
}
