/*
 * Builds AdEventContext values for multi-unit rewarded and interstitial instances, so that callers
 * pass only the event details. The ad format, ad unit id and eCPM threshold come from the receiver
 * and its config. Retry and pcb values default to zero when the caller leaves them out.
 */
package com.dordavo.sdk.android.ad.max.multi

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.multi.inter.MultiInterAdUnitInstance
import com.dordavo.sdk.android.ad.max.multi.reward.MultiRewardAdUnitInstance

/**
 * Extension functions for creating ad events with the AdEventContext API
 */

/**
 * Create AdEventContext from MultiRewardAdUnitInstance
 */
fun MultiRewardAdUnitInstance.createAdEventContext(
    action: String, params: String? = null, maxAd: MaxAd? = null,
    reportTd: Boolean = false, currentRetry: Int = 0, latestPcb: Double = 0.0, currentPcb: Double = 0.0
): AdEventContext {
    // The format is always REWARDED for this receiver, and the remaining arguments are passed
    // through in the same order.
    return AdEventContext.forMultiAdUnit(
        action,
        params,
        MaxAdFormat.REWARDED,
        maxAd,
        reportTd,
        this.config.adUnitId,
        this.config.ecpmThreshold,
        currentRetry,
        latestPcb,
        currentPcb
    )
}

/**
 * Create AdEventContext from MultiInterAdUnitInstance
 */
fun MultiInterAdUnitInstance.createAdEventContext(
    action: String, params: String? = null, maxAd: MaxAd? = null,
    reportTd: Boolean = false, currentRetry: Int = 0, latestPcb: Double = 0.0, currentPcb: Double = 0.0
): AdEventContext {
    // Same as the rewarded variant but with INTERSTITIAL; the configured interstitial listener
    // builds every event it logs through this function.
    return AdEventContext.forMultiAdUnit(
        action,
        params,
        MaxAdFormat.INTERSTITIAL,
        maxAd,
        reportTd,
        this.config.adUnitId,
        this.config.ecpmThreshold,
        currentRetry,
        latestPcb,
        currentPcb
    )
}
