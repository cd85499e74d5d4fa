/*
 * Starts a local SDK server with log collection switched on, launches the game activity and moves
 * the coroutine clock past the login. It then sends a client log line through the bridge and waits
 * until the server has received it as an sdk_client_log event with the same tag and message. The
 * finally block stops the server and resets the host property, so later tests in the process do
 * not reach it.
 */
package com.dordavo.sdk.android;

import static com.dordavo.sdk.android.SdkTestSupport.await;
import static com.dordavo.sdk.android.SdkTestSupport.call;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import sdkserver.SdkServer;

/** The game's log lines with the server's logCollect on, in a sandbox of its own (the SDK logs in once a process). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.clientlog")
public class ClientLogTest {
    @Test
    public void clientLogLinesReachTheServerWhileLogCollectIsOn() throws Exception {
        // This is set before the server starts and before the activity is built, so the server's
        // config already has logCollect on when the SDK first reads it.
        SdkServer.CONFIG.put("logCollect", true);
        System.setProperty("dordavo.sdkHost", SdkServer.start());
        CoroutineClock.install();
        try (SdkTestSupport.Output out = new SdkTestSupport.Output()) {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            CoroutineClock.advance(9_000); // the login 8 s after start
            assertTrue(await(() -> out.text().contains("SdkCallback.onLogin {\"code\":0,")));
            call("clientSdkLog", "{\"tag\":\"t14_game\",\"msg\":\"after login\"}");
            Thread.sleep(500); // the row is written on the SDK's IO thread
            CoroutineClock.advance(31_000);
            assertTrue(await(() -> SdkServer.EVENTS.stream().anyMatch(e -> "sdk_client_log".equals(e.optString("type"))
                    && "t14_game".equals(e.optJSONObject("properties").optString("tag"))
                    && "after login".equals(e.optJSONObject("properties").optString("msg")))));
        } finally {
            SdkServer.stop();
            System.setProperty("dordavo.sdkHost", "http://127.0.0.1:9");
        }
    }
}
