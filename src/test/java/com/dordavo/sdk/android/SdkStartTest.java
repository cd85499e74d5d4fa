/*
 * Checks the SDK's start and lifecycle. Building the activity initializes the SDK, records the
 * activity as the global one, and sends onSdkInit to the game after ThinkingData's init. Stopping
 * the activity clears the current activity. Resuming it sets the current activity again and raises
 * the launch id. One network callback is registered while the activity is in front, and it is
 * removed again once the activity is stopped.
 */
package com.dordavo.sdk.android;

import static com.dordavo.sdk.android.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.dordavo.sdk.android.core.GlobalRef;
import com.dordavo.sdk.android.core.Utils;
import com.unity3d.player.UnityPlayerActivity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A sandbox of its own (by an instrumented package of its own), so the SDK starts in its first test. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.sdkstart")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkStartTest {
    @Test
    public void appStartInitsTheSdkAndTellsTheGame() throws Exception {
        try (SdkTestSupport.Output out = new SdkTestSupport.Output()) {
            UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            assertSame(activity, GlobalRef.INSTANCE.getActivity());
            assertTrue(await(() -> out.text().contains("UnitySendMessage SdkCallback.onSdkInit")));
            String text = out.text();
            int tdInit = text.indexOf("ThinkingData init");
            // ThinkingData init has to be printed before onSdkInit. The tdInit >= 0 check is
            // needed because indexOf returns -1 when the text is absent, and -1 would pass the
            // ordering test.
            assertTrue(tdInit >= 0 && tdInit < text.indexOf("SdkCallback.onSdkInit"));
            assertTrue(text.contains("\"distinctId\""));
        }
    }

    @Test
    public void foregroundAndBackgroundRunTheLifecyclePlugins() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The launch id counts foregrounds: 1 now and 2 after the resume below.
        assertEquals(1, Utils.getLaunchID());
        assertSame(controller.get(), GlobalRef.INSTANCE.getCurrentActivity());

        controller.pause().stop();
        assertNull(GlobalRef.INSTANCE.getCurrentActivity());

        controller.restart().resume();
        assertEquals(2, Utils.getLaunchID());
        // Exactly one network callback is registered while the activity is in front, and none
        // remain after it is stopped again.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        controller.pause().stop();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
