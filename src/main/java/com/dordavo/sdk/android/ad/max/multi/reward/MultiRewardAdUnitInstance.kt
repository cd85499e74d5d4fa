/*
 * Holds the load and readiness state of one reward ad unit. The listener's callbacks move it
 * through loading, loaded, failed and reset. A successful load also recalculates the shared price
 * floor on MultiAdUnitRewardManager and makes this unit the active one.
 */
package com.dordavo.sdk.android.ad.max.multi.reward

import com.applovin.mediation.ads.MaxRewardedAd
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.config.AdUnitConfig
import com.dordavo.sdk.android.core.Utils

class MultiRewardAdUnitInstance(
    val config: AdUnitConfig,
    var rewardedAd: MaxRewardedAd? = null,
    var isLoading: Boolean = false,
    var retryAttempt: Int = 0,
    var lastEcpm: Double = 0.0,
    var isReady: Boolean = false,
    var loadFailed: Boolean = false,
    @Volatile var requestCountWithoutCallback: Int = 0
) {
    fun loading() {
        isLoading = true
        loadFailed = false
        isReady = false
    }

    /**
     * Counts a request only when an ad object exists; a load or reset clears the count.
     */
    fun increaseRequestCountWithoutCallback() {
        if (rewardedAd != null) requestCountWithoutCallback++
    }

    fun loaded(ecpm: Double) {
        MultiAdUnitRewardManager.currentRetry = 0
        // The revenue is scaled by 1000; for example, 0.005 becomes 5.0.
        lastEcpm = ecpm * 1000
        retryAttempt = 0
        isReady = true
        isLoading = false
        loadFailed = false
        requestCountWithoutCallback = 0
        MultiAdUnitRewardManager.latestPcb = MultiAdUnitRewardManager.currentPcb
        // The new floor is the average of the marked-up eCPM and the previous floor. With an eCPM
        // of 5.0, a rate of 20 and a previous floor of 2.0, it is 5.0·1.2/2 + 2.0/2 = 4.0.
        MultiAdUnitRewardManager.currentPcb = (lastEcpm * ((MultiAdUnitRewardManager.rewardConfig!!.rate.toDouble() + 100) / 100) / 2) + MultiAdUnitRewardManager.latestPcb / 2
        Utils.setLatestRewardPcb(MultiAdUnitRewardManager.currentPcb)
        MultiAdUnitRewardManager.activeAdUnit = this
    }

    fun displayed() {
        isReady = false
    }

    fun displayFailed() {
        isLoading = false
        isReady = false
    }

    /**
     * Raises both this unit's backoff counter and the manager's shared retry count.
     */
    fun loadFailed() {
        retryAttempt++
        isLoading = false
        loadFailed = true
        isReady = false
        requestCountWithoutCallback = 0
        MultiAdUnitRewardManager.currentRetry++
    }

    fun hidden() {}

    fun reset() {
        retryAttempt = 0
        isReady = false
        isLoading = false
        loadFailed = false
        requestCountWithoutCallback = 0
    }
}
