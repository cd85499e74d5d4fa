/*
 * Tracks load and display state for one interstitial ad unit; a successful load also updates the
 * shared retry count, price values and active unit on MultiAdUnitInterManager. Callers drive it
 * through loading, then loaded or loadFailed, then displayed or displayFailed.
 */
package com.dordavo.sdk.android.ad.max.multi.inter

import com.applovin.mediation.ads.MaxInterstitialAd
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.config.AdUnitConfig
import com.dordavo.sdk.android.core.Utils
import kotlin.jvm.Volatile

class MultiInterAdUnitInstance(
    val config: AdUnitConfig,
    var interstitialAd: MaxInterstitialAd? = null,
    var retryAttempt: Int = 0,
    var lastEcpm: Double = 0.0,
    private var isLoading: Boolean = false,
    private var isReady: Boolean = false,
    var loadFailed: Boolean = false,
    @Volatile var requestCountWithoutCallback: Int = 0
) {
    fun displayFailed() {
        isLoading = false
        isReady = false
    }

    fun displayed() {
        isReady = false
    }

    fun hidden() {}

    fun increaseRequestCountWithoutCallback() {
        // Counts only while an ad object is assigned.
        if (interstitialAd != null) requestCountWithoutCallback++
    }

    fun isLoading(): Boolean = isLoading

    fun isReady(): Boolean = isReady

    fun loadFailed() {
        retryAttempt++
        isLoading = false
        loadFailed = true
        isReady = false
        requestCountWithoutCallback = 0
        // This count is shared by all units: any unit's failure raises it and any unit's success
        // clears it.
        MultiAdUnitInterManager.currentRetry++
    }

    fun loaded(ecpm: Double) {
        // An ecpm of 0.002 is stored as 2.0.
        lastEcpm = ecpm * 1000
        retryAttempt = 0
        isReady = true
        isLoading = false
        loadFailed = false
        requestCountWithoutCallback = 0

        MultiAdUnitInterManager.apply {
            currentRetry = 0
            latestPcb = currentPcb
            // Blends the rate-adjusted new value with the previous one: rate 20, lastEcpm 2.0 and
            // previous 1.0 give 1.2 × 2.0 / 2 + 1.0 / 2 = 1.7.
            currentPcb = ((interConfig!!.rate + 100.0) / 100 * lastEcpm) / 2 + latestPcb / 2
            Utils.setLatestInterPcb(currentPcb)
            activeAdUnit = this@MultiInterAdUnitInstance
        }
    }

    fun loading() {
        isLoading = true
        isReady = false
        loadFailed = false
    }

    fun reset() {
        retryAttempt = 0
        isReady = false
        isLoading = false
        loadFailed = false
        requestCountWithoutCallback = 0
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    fun setReady(isReady: Boolean) {
        this.isReady = isReady
    }
}
