/*
 * Makes no ad fill and then asks each of the four strategies, in turn, to show a reward. Every
 * strategy must answer the game with onRewardADShowFailed alone. One activity serves all four
 * strategies, and a fresh Output per strategy keeps each strategy's callbacks apart.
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
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.unity3d.player.UnityPlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.applovin.mediation.ads"]) // a sandbox of its own, where no ad has loaded
class RewardWithoutAdTest {
    /**
     * Runs even when the test fails, so the no-fill switch cannot outlast this class.
     */
    @After
    fun fillAgain() {
        System.clearProperty("applovin.standin.nofill")
    }

    @Test
    fun aRewardWithNoAdReadyFailsOnEachStrategy() {
        // Set before the activity is built and before any strategy starts.
        System.setProperty("applovin.standin.nofill", "*")
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        for (adConfig in listOf(PIPELINE, MULTI, PARALLEL, DEFAULT)) {
            loggedIn(adConfig)
            runBlocking { AdStrategyManager.initializeStrategy(activity) }
            Output().use { out ->
                call("showReward", """{"showParams":"{}"}""")
                // The lambda rereads the captured output each time it is called, so await sees new
                // lines; only onReward* callbacks count.
                val rewardCallbacks = { out.callbacks().filter { it.startsWith("onReward") } }
                // The await result is ignored on purpose: if nothing arrives in time, the
                // assertion below fails with the adConfig as its message, which names the
                // strategy.
                await { rewardCallbacks().isNotEmpty() }
                assertEquals(adConfig, listOf("onRewardADShowFailed"), rewardCallbacks())
            }
        }
    }
}
