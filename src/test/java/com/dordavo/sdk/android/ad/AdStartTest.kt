/*
 * Checks the ad start that the app itself performs after login, and checks how the parallel
 * managers behave before anything has started them. Neither test calls initializeStrategy: in the
 * first, only the activity launch can start the strategy the MULTI adconfig selects.
 */
package com.dordavo.sdk.android.ad

import com.dordavo.sdk.android.ad.AdTestSupport.MULTI
import com.dordavo.sdk.android.ad.AdTestSupport.await
import com.dordavo.sdk.android.ad.AdTestSupport.loggedIn
import com.dordavo.sdk.android.ad.max.parallel.ParallelInterManager
import com.dordavo.sdk.android.ad.max.parallel.ParallelRewardManager
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own ad start, in a sandbox of its own so that the SDK's one-time start runs here. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.applovin.sdk"])
class AdStartTest {
    @Test
    fun afterLoginTheAppStartsTheStrategyTheAdconfigEnables() {
        loggedIn(MULTI)
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // Passes only if launching the activity started a strategy and that strategy loaded both
        // ad kinds.
        assertTrue(await { AdStrategyManager.isInitialized() && AdStrategyManager.hasRewardAd() && AdStrategyManager.hasInterstitialAd() })
        assertEquals("Max-MultiAdUnit", AdStrategyManager.getCurrentStrategyName())
    }

    @Test
    fun parallelShowsBeforeInitFindNoAdInsteadOfCrashing() {
        // Nothing in this test initialises the parallel managers. Both report no ad, and the test
        // passes as long as the two show calls return without throwing.
        assertFalse(ParallelRewardManager.hasRewardAD())
        assertFalse(ParallelInterManager.hasInterstitialAD())
        ParallelRewardManager.showReward("{}")
        ParallelInterManager.showInterstitialAD("{}")
    }
}
