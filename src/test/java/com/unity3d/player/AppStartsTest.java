/*
 * Starts the launcher activity under Robolectric and checks three things: its startup stores it as
 * the static current activity, the application instance is MaxxApp, and the app name resource
 * resolves to the expected title.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import com.dordavo.sdk.android.MaxxApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {
    @Test
    public void launcherActivityStartsAndBecomesCurrent() {
        // setup() drives create, start and resume, so one of those callbacks must set the static
        // field.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(activity, UnityPlayerActivity.currentActivity);
        assertEquals(MaxxApp.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("Word Solitaire", activity.getString(com.jalvilio.wordsolitaire.R.string.app_name));
    }
}
