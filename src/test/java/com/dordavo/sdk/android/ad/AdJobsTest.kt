/*
 * Runs the game's ad calls on the Default strategy and checks what reaches the game by reading the
 * "UnitySendMessage SdkCallback." lines from captured stdout. Every test first calls startAds,
 * which launches the Unity activity, starts the strategy and returns only once a reward and an
 * interstitial are both loaded. Output then redirects System.out, so callbacks() and text() see
 * only what the test printed afterwards. The show-failure property and SdkConfig.serverConfig are
 * process-wide, and so is the ads' loaded state, so settle resets the first two and waits for both
 * ads to reload after each test.
 */
package com.dordavo.sdk.android.ad

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import com.dordavo.sdk.android.ad.AdTestSupport.DEFAULT
import com.dordavo.sdk.android.ad.AdTestSupport.Output
import com.dordavo.sdk.android.ad.AdTestSupport.await
import com.dordavo.sdk.android.ad.AdTestSupport.call
import com.dordavo.sdk.android.ad.AdTestSupport.startAds
import com.dordavo.sdk.android.config.ServerConfig
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game's ad calls on the Default strategy, through MaxxSdk.nativeCall and the MAX stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.applovin"]) // a sandbox of its own
class AdJobsTest {
    /**
     * Runs after every test, passed or failed, so the show-failure switch and the ANR config that
     * one test sets cannot reach the next.
     */
    @After
    fun settle() {
        System.clearProperty("applovin.standin.showfail")
        // Removes the anrStrategy that showInterTellsTheGameAndTheAnrGateRefusesIt installs.
        SdkConfig.serverConfig = null
        // the next test starts with both ads ready again, not with a reload cut off midway
        await { AdStrategyManager.hasRewardAd() && AdStrategyManager.hasInterstitialAd() }
    }

    /**
     * Kotlin's list minus an element removes only its first occurrence. A single
     * onMaxAdPayRevenue, wherever it falls, is dropped, but a second one would make the equality
     * fail.
     */
    @Test
    fun showRewardTellsTheGameShowRewardAndHide() {
        startAds(DEFAULT)
        Output().use { out ->
            assertTrue(call("hasReward").getBoolean("boolValue"))
            // showParams is itself a JSON string inside the params JSON, hence the double
            // escaping; paidImpressionReachesTheGameAttributionAndTheAdEventLog checks that the
            // placement "bonus" is passed on.
            call("showReward", """{"showParams":"{\"placement\":\"bonus\"}"}""")
            // Hide is awaited because it is last in the expected order, so once it appears the
            // whole sequence has been printed.
            assertTrue(await { "onRewardADHide" in out.callbacks() })
            assertEquals(listOf("onRewardADShow", "onRewardAD", "onRewardADHide"), out.callbacks() - "onMaxAdPayRevenue")
        }
    }

    @Test
    fun paidImpressionReachesTheGameAttributionAndTheAdEventLog() {
        startAds(DEFAULT)
        Output().use { out ->
            call("showReward", """{"showParams":"{\"placement\":\"bonus\"}"}""")
            // The game callback and the revenue event-log line are printed separately, so both are
            // awaited before either is parsed.
            assertTrue(await { "onMaxAdPayRevenue" in out.callbacks() && out.text().contains("\"action\":\"revenue\"") })
            // Takes the payload of the first onMaxAdPayRevenue line: everything after the prefix,
            // up to the end of that line.
            val revenue = JSONObject(out.text().substringAfter("SdkCallback.onMaxAdPayRevenue ").substringBefore('\n'))
            // The 1e-9 delta absorbs double rounding; the same 0.0015 must also appear in the
            // Adjust line and in the event log.
            assertEquals(0.0015, revenue.getDouble("value"), 1e-9)
            assertEquals("Rewarded", revenue.getString("ad_format"))
            assertTrue(out.text().contains("Adjust trackAdRevenue applovin_max_sdk revenue 0.0015 USD"))
            // Awaited on its own, since the Firebase line may be printed after the revenue line.
            assertTrue(await { out.text().contains("Firebase logEvent ad_impression") })
            // The first line holding both common_ad_event and a revenue action. Its JSON starts at
            // the first '{', after the log prefix.
            val line = out.text().lines().first { "common_ad_event" in it && "\"action\":\"revenue\"" in it }
            val logged = JSONObject(line.substring(line.indexOf('{')))
            // The placement given in showParams reaches the ad-event log together with the
            // revenue.
            assertEquals("bonus", logged.getString("placement"))
            assertEquals(0.0015, logged.getDouble("revenue"), 1e-9)
        }
    }

    /**
     * With forceInter, an interstitial serves the reward request, yet the game still sees the
     * three reward callbacks. With rewarded shows made to fail, the game gets onRewardADShowFailed
     * and nothing else.
     */
    @Test
    fun rewardFallsBackToAnInterstitialOrFails() {
        startAds(DEFAULT)
        Output().use { out ->
            call("showReward", """{"showParams":"{\"forceInter\":true}"}""")
            assertTrue(await { "onRewardADHide" in out.callbacks() })
            assertEquals(listOf("onRewardADShow", "onRewardAD", "onRewardADHide"), out.callbacks() - "onMaxAdPayRevenue")
            // The revenue payload names the Interstitial format, which shows that an interstitial
            // really was displayed.
            assertTrue(await { out.text().contains("\"ad_format\":\"Interstitial\"") })
        }
        // Waits for the interstitial to reload after the fallback used it, so the failure below
        // happens while one is ready.
        assertTrue(await { call("hasInter").getBoolean("boolValue") })
        Output().use { out ->
            System.setProperty("applovin.standin.showfail", "REWARDED")
            call("showReward", """{"showParams":"{}"}""")
            assertTrue(await { "onRewardADShowFailed" in out.callbacks() })
            // Exact equality: no show, reward or hide callback reached the game.
            assertEquals(listOf("onRewardADShowFailed"), out.callbacks())
        }
    }

    @Test
    fun showInterTellsTheGameAndTheAnrGateRefusesIt() {
        startAds(DEFAULT)
        Output().use { out ->
            assertTrue(call("hasInter").getBoolean("boolValue"))
            call("showInter", """{"showParams":"{}"}""")
            assertTrue(await { "onInterstitialADHide" in out.callbacks() })
            assertEquals(listOf("onInterstitialADShow", "onInterstitialADHide"), out.callbacks() - "onMaxAdPayRevenue")
        }
        assertTrue(await { call("hasInter").getBoolean("boolValue") })
        // With these two anrStrategy limits and one ANR timestamp recorded at the current time,
        // hasInter answers false, although the wait above has just seen an interstitial ready.
        SdkConfig.serverConfig = JsonUtil.parseObject("""{"anrStrategy":{"interCloseCnt":1,"interCloseDuration":30}}""", ServerConfig::class.java)
        Utils.addAnrTimestamp(Utils.getCurrentMillionsSeconds())
        assertFalse(call("hasInter").getBoolean("boolValue"))
    }

    /**
     * isTop and topMargin in showParams become Gravity.TOP and a 120 top margin on the MaxAdView
     * attached to the activity's decor view.
     */
    @Test
    fun bannerShowsWhereTheParamsSayAndHides() {
        val activity = startAds(DEFAULT)
        Output().use { out ->
            call("showBanner", """{"showParams":"{\"isTop\":true,\"topMargin\":120}"}""")
            assertTrue(await { "onBannerAdShow" in out.callbacks() })
            val decor = activity.window.decorView as FrameLayout
            // single() fails if no banner view, or more than one, was attached to the decor view.
            val banner = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<MaxAdView>().single()
            val layout = banner.layoutParams as FrameLayout.LayoutParams
            assertEquals(Gravity.TOP, layout.gravity)
            assertEquals(120, layout.topMargin)
            assertEquals(View.VISIBLE, banner.visibility)
            call("hideBanner")
            // hideBanner leaves the view attached and makes it INVISIBLE; this is awaited because
            // the change may be posted to the main looper.
            assertTrue(await { banner.visibility == View.INVISIBLE })
        }
    }

    @Test
    fun showMaxDebugerOpensTheMediationDebugger() {
        startAds(DEFAULT)
        Output().use { out ->
            call("showMaxDebuger")
            // The debugger is seen here only through the line it prints.
            assertTrue(await { out.text().contains("[AppLovin] mediation debugger: mediation provider max") })
        }
    }

    @Test
    fun applovinEventReachesTheEventService() {
        startAds(DEFAULT)
        Output().use { out ->
            call("applovinEvent", """{"eventName":"level_up","eventParams":"{\"level\":\"3\"}"}""")
            // The eventParams JSON string arrives as a map, which prints as {level=3}.
            assertTrue(await { out.text().contains("[AppLovin] event level_up {level=3}") })
        }
    }
}
