/*
 * Runs the SDK against a local server that is started once for the class. The tests share that
 * server, the SDK state of their sandbox and the coroutine clock. Each test builds the game
 * activity again and idles the main looper first. The login handler is held back until the first
 * test puts it back, and the later tests depend on the session and clock state that the earlier
 * ones leave behind, which is why they must run in name order.
 */
package com.dordavo.sdk.android;

import static com.dordavo.sdk.android.SdkTestSupport.await;
import static com.dordavo.sdk.android.SdkTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordavo.sdk.android.config.SdkConfig;
import com.dordavo.sdk.android.core.SdkManager;
import com.dordavo.sdk.android.core.Utils;
import com.unity3d.player.UnityPlayerActivity;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import sdkserver.SdkServer;

/** The SDK against the stand-in server, in a sandbox of its own; the tests run in name order. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.sdkserver")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkServerTest {
    /**
     * Stays null until the first setup. Because of this, the server start, the clock install and
     * the removal of the login handler each happen once per class.
     */
    private static String host;
    private static SdkServer.Handler login;
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void startSdk() throws Exception {
        if (host == null) {
            host = SdkServer.start();
            CoroutineClock.install();
            login = SdkServer.HANDLERS.remove("l2"); // the server fails logins until the first test
        }
        // Set on every setup, so the host is in place each time the activity is built.
        System.setProperty("dordavo.sdkHost", host);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
        // Points the host away from the server for test classes that run later in the same
        // process.
        System.setProperty("dordavo.sdkHost", "http://127.0.0.1:9");
    }

    @Test
    public void first_loginTellsTheGameAndKeepsTheSession() throws Exception {
        try (SdkTestSupport.Output out = new SdkTestSupport.Output()) {
            SdkManager.INSTANCE.tryToLogin(true);
            // Code 1 is what the game receives while the login handler is missing.
            assertTrue(await(() -> out.text().contains("SdkCallback.onLogin {\"code\":1}")));
            SdkServer.HANDLERS.put("l2", login);
            SdkManager.INSTANCE.tryToLogin(true);
            assertTrue(await(() -> out.text().contains("SdkCallback.onLogin {\"code\":0,")));
            long uid = Utils.getSdkUid();
            // The invite code is the uid in base 36, upper case. For example, a uid of 35 gives Z.
            assertTrue(out.text().contains("\"uid\":" + uid + ",\"inviteCode\":\"" + Long.toString(uid, 36).toUpperCase()));
            assertTrue(await(() -> out.text().contains("ThinkingData login " + uid)));
            // the login 8 s after activity init and the retry 30 s after the first foreground: both
            // restart config polling, so they run here, before the next test's foreground
            CoroutineClock.advance(31_000);
        }
    }

    @Test
    public void second_configIsPolledInFrontOnly() throws Exception {
        try (SdkTestSupport.Output out = new SdkTestSupport.Output()) {
            SdkServer.CONFIG.put("config_version", "2");
            SdkServer.CONFIG.getJSONObject("config").put("anr_score_threshold", 7);
            CoroutineClock.advance(TimeUnit.MINUTES.toMillis(5));
            assertTrue(await(() -> "2".equals(SdkConfig.INSTANCE.getRemoteConfigVersion())));
            // The SDK logs the version it holds next to the one the server sent.
            assertTrue(out.text().contains("has config 1, sent version 2"));
            assertEquals(7, Utils.INSTANCE.getAnrScoreThreshold());
            // The new config is also saved in preferences under onlineconfig.
            assertTrue(Utils.getSharedPreferences().getString("onlineconfig", "").contains("\"anr_score_threshold\":7"));

            // While the activity is stopped, six minutes pass without a poll, so version 3 is not
            // fetched. The sleep gives any stray poll time to land before the check.
            controller.pause().stop();
            SdkServer.CONFIG.put("config_version", "3");
            CoroutineClock.advance(TimeUnit.MINUTES.toMillis(6));
            Thread.sleep(500);
            assertEquals("2", SdkConfig.INSTANCE.getRemoteConfigVersion());
            // Polling resumes once the activity is back in front, and version 3 arrives within
            // five minutes.
            controller.restart().resume();
            CoroutineClock.advance(TimeUnit.MINUTES.toMillis(5));
            assertTrue(await(() -> "3".equals(SdkConfig.INSTANCE.getRemoteConfigVersion())));
        }
    }

    @Test
    public void third_eventsReachTheServerAndAreKeptUntilAccepted() throws Exception {
        try (SdkTestSupport.Output out = new SdkTestSupport.Output()) {
            // With the upload handler removed, the server refuses the event, and the row has to
            // survive until a later upload.
            SdkServer.Handler upload = SdkServer.HANDLERS.remove("m4");
            call("event", "{\"eventName\":\"level_up\",\"eventValue\":\"{\\\"level\\\":3}\"}");
            Thread.sleep(500); // the row is written on the SDK's IO thread
            CoroutineClock.advance(31_000);
            assertTrue(await(() -> out.text().contains("SdkServer m4 refused: no such message")));
            SdkServer.HANDLERS.put("m4", upload);
            CoroutineClock.advance(31_000);
            assertTrue(await(() -> out.text().contains("event level_up {\"level\":3")));
            CoroutineClock.advance(31_000); // accepted rows are deleted, so not sent again
            Thread.sleep(500);
            // Splitting on the text gives one more piece than there are matches, so this checks
            // that exactly one upload was printed.
            assertEquals(1, out.text().split("event level_up").length - 1);
        }
    }
}
