/*
 * Bundles everything one ad-event log call needs: an action name, optional JSON params, the ad
 * format and MaxAd, a report flag, a mediation id and optional multi-unit bidding numbers.
 * actualFormat uses the explicit format first, then the ad's own format, then BANNER.
 * isMultiAdUnit is true once any of mediationId or the four multi-unit fields is non-null.
 * AdUtils.logAdEvent reads these to build its JSON.
 */
package com.dordavo.sdk.android.ad.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat

/**
 * Data class for consolidating parameters used in logAdEvent
 */
data class AdEventContext(
    val action: String,
    val params: String? = null,
    val format: MaxAdFormat? = null,
    val maxAd: MaxAd? = null,
    val reportTd: Boolean = false,
    val mediationId: String? = null,
    // Fields for multi-ad unit scenarios
    val ecpmThreshold: Double? = null,
    val currentRetry: Int? = null,
    val latestPcb: Double? = null,
    val currentPcb: Double? = null
) {
    /**
     * Determines the actual ad format to use, with fallback to BANNER
     */
    val actualFormat: MaxAdFormat
        get() = format ?: maxAd?.format ?: MaxAdFormat.BANNER

    /**
     * Checks if this context contains multi-ad unit specific fields
     */
    val isMultiAdUnit: Boolean
        get() = mediationId != null || ecpmThreshold != null || currentRetry != null || latestPcb != null || currentPcb != null

    companion object {
        /**
         * Creates AdEventContext for multi-ad unit scenarios
         */
        @JvmStatic
        fun forMultiAdUnit(
            action: String,
            params: String? = null,
            format: MaxAdFormat? = null,
            maxAd: MaxAd? = null,
            reportTd: Boolean = false,
            mediationId: String? = null,
            ecpmThreshold: Double? = null,
            currentRetry: Int = 0,
            latestPcb: Double = 0.0,
            currentPcb: Double = 0.0
        ): AdEventContext {
            // Retry and both pcb values default to 0 rather than null, so every context built here
            // has isMultiAdUnit true, even with no mediation id.
            return AdEventContext(
                action = action,
                params = params,
                format = format,
                maxAd = maxAd,
                reportTd = reportTd,
                mediationId = mediationId,
                ecpmThreshold = ecpmThreshold,
                currentRetry = currentRetry,
                latestPcb = latestPcb,
                currentPcb = currentPcb
            )
        }

        /**
         * Creates AdEventContext for simple single ad unit scenarios
         */
        @JvmStatic
        fun forSingleAdUnit(
            action: String,
            params: String? = null,
            format: MaxAdFormat? = null,
            maxAd: MaxAd? = null,
            reportTd: Boolean = false,
            mediationId: String? = null
        ): AdEventContext {
            // The four multi-unit fields stay null, so isMultiAdUnit depends only on mediationId;
            // forSingleAdUnit("show", mediationId = "x") still yields true.
            return AdEventContext(
                action = action,
                params = params,
                format = format,
                maxAd = maxAd,
                reportTd = reportTd,
                mediationId = mediationId
            )
        }
    }
}
