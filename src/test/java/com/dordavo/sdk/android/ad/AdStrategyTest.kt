/*
 * Checks which strategy name each adconfig selects, and checks that interstitial impressions on
 * the multi-unit strategy carry the interstitial manager's pcb and retry values rather than the
 * reward manager's. The impression is read from the ThinkingData common_ad_event lines in captured
 * stdout.
 */
package com.dordavo.sdk.android.ad

import com.dordavo.sdk.android.ad.AdTestSupport.DEFAULT
import com.dordavo.sdk.android.ad.AdTestSupport.MULTI
import com.dordavo.sdk.android.ad.AdTestSupport.Output
import com.dordavo.sdk.android.ad.AdTestSupport.PARALLEL
import com.dordavo.sdk.android.ad.AdTestSupport.PIPELINE
import com.dordavo.sdk.android.ad.AdTestSupport.await
import com.dordavo.sdk.android.ad.AdTestSupport.call
import com.dordavo.sdk.android.ad.AdTestSupport.loggedIn
import com.dordavo.sdk.android.ad.AdTestSupport.startAds
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.unity3d.player.UnityPlayerActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.applovin.mediation"]) // a sandbox of its own
class AdStrategyTest {
    @Test
    fun eachAdconfigPicksItsStrategy() {
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        // The loop reuses one activity and reruns initializeStrategy after loggedIn replaces
        // SdkConfig.adConfig, so each later adconfig must replace the strategy chosen by the
        // earlier one.
        for ((adConfig, strategy) in listOf(PIPELINE to "Max-Pipeline", MULTI to "Max-MultiAdUnit",
                PARALLEL to "Max-Parallel", DEFAULT to "Max-Default")) {
            loggedIn(adConfig)
            runBlocking { AdStrategyManager.initializeStrategy(activity) }
            assertEquals(strategy, AdStrategyManager.getCurrentStrategyName())
        }
    }

    @Test
    fun multiUnitInterEventsCarryTheInterWaterfallNotTheRewardOne() {
        // The property applies only while startAds loads the first ads, and finally clears it even
        // if the start fails. The check below then confirms that the two managers' currentPcb
        // differ, so the impression's pcb shows which waterfall it came from.
        System.setProperty("applovin.standin.revenue.REWARDED", "0.004")
        try {
            startAds(MULTI)
        } finally {
            System.clearProperty("applovin.standin.revenue.REWARDED")
        }
        assertNotEquals(MultiAdUnitRewardManager.currentPcb, MultiAdUnitInterManager.currentPcb, 1e-9)
        Output().use { out ->
            call("showInter", """{"showParams":"{}"}""")
            assertTrue(await { "onInterstitialADHide" in out.callbacks() })
            // The "" default turns lines without the ThinkingData prefix into empty strings, which
            // are filtered out. single() then requires exactly one interstitial impression.
            val impression = out.text().lines().map { it.substringAfter("ThinkingData track common_ad_event ", "") }
                .filter { it.isNotEmpty() }.map { JSONObject(it) }
                .single { it.getString("action") == "impression" && it.getString("type") == "interstitial" }
            assertEquals(MultiAdUnitInterManager.currentPcb, impression.getDouble("common_ad_event_current_pcb"), 1e-9)
            assertEquals(MultiAdUnitInterManager.currentRetry, impression.getInt("common_ad_event_current_retry"))
        }
        // Waits, without asserting, for the interstitial to reload after the show.
        await { AdStrategyManager.hasInterstitialAd() }
    }
}
