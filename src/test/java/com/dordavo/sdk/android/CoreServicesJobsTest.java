/*
 * Each test builds the game activity and lets the main looper run the SDKs' init. It then drives
 * MaxxSdk.nativeCall through call and checks the printed output, the Android log or the reply. The
 * output capture opens before the activity is built, so init output is caught, and it closes after
 * each test. Because the SDK works on IO threads, expected text is awaited through printed. Text
 * that should be absent is checked only once.
 */
package com.dordavo.sdk.android;

import static com.dordavo.sdk.android.SdkTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.analytics.TDAnalytics;
import com.dordavo.sdk.android.config.SdkConfig;
import com.dordavo.sdk.android.core.Utils;
import com.dordavo.sdk.android.core.td.TdManager;
import com.unity3d.player.UnityPlayerActivity;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The game's calls through MaxxSdk.nativeCall, seen at the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesJobsTest {
    private SdkTestSupport.Output output;

    @Before
    public void startApp() {
        output = new SdkTestSupport.Output();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // app and activity init of the SDKs
    }

    @After
    public void restoreOut() {
        output.close();
    }

    /**
     * Wraps one value as a single-key JSON object string, the params format these bridge methods
     * read.
     */
    private static String params(String key, Object value) throws Exception {
        return new JSONObject().put(key, value).toString();
    }

    /** Waits (the SDK works on IO threads) until the stand-ins have printed the text. */
    private boolean printed(String text) throws InterruptedException {
        return SdkTestSupport.await(() -> output.text().contains(text));
    }

    @Test
    public void tdPropertiesSendOnlyTheKeysThatChanged() throws Exception {
        call("setTDSuperProperties", params("commonAttributes", "{\"t3_level\":3,\"t3_vip\":false}"));
        assertTrue(printed("ThinkingData setSuperProperties {\"t3_level\":3,\"t3_vip\":false}"));
        // t3_level repeats with the same value, so only t3_vip is expected in the second
        // setSuperProperties.
        call("setTDSuperProperties", params("commonAttributes", "{\"t3_level\":3,\"t3_vip\":true}"));
        assertTrue(printed("ThinkingData setSuperProperties {\"t3_vip\":true}"));
        call("tdUserSet", params("userAttributes", "{\"t3_coins\":10}"));
        assertTrue(printed("ThinkingData userSet {\"t3_coins\":10}")); // the calls run on IO threads, in no set order
        // t3_coins is unchanged at 10, so only the new key t3_gems is expected.
        call("tdUserSet", params("userAttributes", "{\"t3_coins\":10,\"t3_gems\":2}"));
        assertTrue(printed("ThinkingData userSet {\"t3_gems\":2}"));
        // taDistinctId answers with the id TDAnalytics holds, carried in the reply's stringValue.
        assertEquals(TDAnalytics.getDistinctId(), call("taDistinctId", "{}").getString("stringValue"));
    }

    @Test
    public void dynamicTdPropertiesKeepTheKeysThatDidNotChange() throws Exception {
        TdManager.INSTANCE.setPropertyValue(TdManager.PROP_TYPE_SUPER_DYNAMIC, "t6_stage", "forest"); // as an earlier run left it
        call("setTDDynamicSuperProperties", params("commonAttributes", "{\"t6_stage\":\"forest\"}"));
        assertTrue(printed("ThinkingData setDynamicSuperProperties {\"t6_stage\":\"forest\"}"));
        // Unlike the super properties above, dynamic ones keep the unchanged t6_stage in the
        // printed set alongside the new t6_hp.
        call("setTDDynamicSuperProperties", params("commonAttributes", "{\"t6_stage\":\"forest\",\"t6_hp\":2}"));
        assertTrue(printed("ThinkingData setDynamicSuperProperties {\"t6_stage\":\"forest\",\"t6_hp\":2}"));
    }

    @Test
    public void analyticsReachTheServicesTheConfigSwitchesOn() throws Exception {
        // the server's online config names the Adjust token of each event; the toggles are the app's own
        SdkConfig.INSTANCE.setOnlineConfig(new JSONObject("{\"adjustCommonEvents\":{\"t4_level\":\"tok4\"}}"));
        call("adjustEvent", params("eventName", "t4_level"));
        call("adjustRevenueEvent", new JSONObject().put("eventName", "t4_level").put("revenue", 1.99).toString());
        call("facebookEvent", params("eventName", "t4_level"));
        call("appsflyerLog", params("eventName", "t4_level"));
        call("appsflyerRevenueLog", new JSONObject().put("eventName", "t4_buy").put("revenue", 1.99).toString());
        call("appsflyerPurchaseLog", params("jsonParams", "{\"revenue\":2.5,\"currency\":\"EUR\",\"content_id\":\"t4_coins\"}"));
        call("event", new JSONObject().put("eventName", "t4_level").put("eventValue", "{\"level\":4}").toString());
        call("firebaseEvent", new JSONObject().put("eventName", "t4_level").put("eventValue", "{\"level\":4}").toString());
        // Firebase and ThinkingData are expected whatever the toggles say. The other services are
        // checked through printedWhenOn.
        assertTrue(printed("Firebase logEvent t4_level level=4"));
        assertTrue(printed("ThinkingData track t4_level"));
        printedWhenOn(SdkConfig.INSTANCE.adjustToggle(), "Adjust trackEvent tok4 revenue 1.99 USD");
        // The trailing newline separates the plain event from the revenue line, which starts with
        // the same text.
        printedWhenOn(SdkConfig.INSTANCE.adjustToggle(), "Adjust trackEvent tok4\n");
        printedWhenOn(SdkConfig.INSTANCE.facebookToggle(), "Facebook logEvent t4_level");
        boolean appsflyer = SdkConfig.INSTANCE.appsflyerToggle();
        printedWhenOn(appsflyer, "AppsFlyer logEvent t4_level {}");
        // The appsflyerRevenueLog call for t4_buy is expected as an af_purchase event in USD.
        printedWhenOn(appsflyer, "AppsFlyer logEvent af_purchase {af_currency=USD, af_revenue=1.99}");
        // Only the af_content_id part of the purchase log line is matched, taken from the
        // content_id param.
        printedWhenOn(appsflyer, "af_content_id=t4_coins");
    }

    /** A service that the config switches off gets nothing. */
    private void printedWhenOn(boolean on, String text) throws InterruptedException {
        // When the toggle is on, the test waits for the text. When it is off there is no wait, so
        // the check only sees what was printed by then. The text doubles as the failure message.
        assertEquals(text, on, on ? printed(text) : output.text().contains(text));
    }

    @Test
    public void diagnosticsLogShowTheVersionAndBlockTheUiOnlyForTestUsers() throws Exception {
        call("clientSdkLog", new JSONObject().put("tag", "t5_game").put("msg", "level loaded").toString());
        // clientSdkLog writes the message to the Android log under the given tag, which ShadowLog
        // reads back here.
        assertEquals("level loaded", ShadowLog.getLogsForTag("t5_game").get(0).msg);

        JSONObject version = new JSONObject(call("showVer", "{}").getString("stringValue"));
        assertEquals("1.0", version.getString("version"));
        // The uid in showVer's reply must equal the SDK uid held by Utils.
        assertEquals(Utils.getSdkUid(), version.getLong("uid"));

        long start = System.currentTimeMillis();
        // Without the test-user flag, appCrash answers success in under 11 s.
        assertTrue(call("appCrash", "{}").getBoolean("success"));
        assertTrue(System.currentTimeMillis() - start < 11_000);
        // Once sdk_is_test_user is stored, appCrash blocks until at least 11 s have passed since
        // the same start.
        Utils.INSTANCE.getSharedPreferences().edit().putBoolean("sdk_is_test_user", true).commit();
        call("appCrash", "{}");
        assertTrue(System.currentTimeMillis() - start >= 11_000);
    }

    @Test
    public void methodsThatOnlyAnswerReplySuccess() throws Exception {
        for (String method : new String[] {"init", "googlePlayAuth", "IAP_Subscribe_Query", "debugView", "closeFire"}) {
            // The reply is compared as a string, so its key order must match too.
            assertEquals(method, "{\"success\":true,\"code\":0}", call(method, "{}").toString());
        }
    }
}
