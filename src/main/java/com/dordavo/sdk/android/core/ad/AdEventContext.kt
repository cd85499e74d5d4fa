/*
 * Carries one ad event as an immutable value: action, format, network details, revenue and raw ad
 * object, plus five optional multi-ad-unit fields. isMultiAdUnit classifies a context by whether
 * any of those five is set, and the two companion factories build contexts on opposite sides of
 * that test.
 */
package com.dordavo.sdk.android.core.ad

/**
 * As a data class, equals, hashCode and copy cover all thirteen properties, rawAd included.
 */
data class AdEventContext(
    val action: String,
    val params: String? = null,
    val adFormat: String? = null,
    val reportTd: Boolean = false,
    val mediationId: String? = null,
    val ecpmThreshold: Double? = null,
    val currentRetry: Int? = null,
    val latestPcb: Double? = null,
    val currentPcb: Double? = null,
    val rawAd: Any? = null,
    val networkName: String? = null,
    val networkPlacement: String? = null,
    val revenue: Double? = null
) {

    fun isMultiAdUnit(): Boolean {
        // True when any one of the five is non-null; a forMultiAdUnit context always passes, since
        // currentRetry, latestPcb and currentPcb default to 0 or 0.0 rather than null.
        return mediationId != null ||
                ecpmThreshold != null ||
                currentRetry != null ||
                latestPcb != null ||
                currentPcb != null
    }

    companion object {
        /**
         * JvmStatic lets Java call this on AdEventContext directly, but Java gets no default
         * arguments and must pass every parameter.
         */
        @JvmStatic
        fun forMultiAdUnit(
            action: String,
            params: String? = null,
            adFormat: String? = null,
            reportTd: Boolean = false,
            mediationId: String? = null,
            ecpmThreshold: Double? = null,
            currentRetry: Int = 0,
            latestPcb: Double = 0.0,
            currentPcb: Double = 0.0,
            networkName: String? = null,
            networkPlacement: String? = null,
            revenue: Double? = null,
            rawAd: Any? = null
        ): AdEventContext {
            return AdEventContext(
                action = action,
                params = params,
                adFormat = adFormat,
                reportTd = reportTd,
                mediationId = mediationId,
                ecpmThreshold = ecpmThreshold,
                currentRetry = currentRetry,
                latestPcb = latestPcb,
                currentPcb = currentPcb,
                networkName = networkName,
                networkPlacement = networkPlacement,
                revenue = revenue,
                rawAd = rawAd
            )
        }

        @JvmStatic
        fun forSingleAdUnit(
            action: String,
            params: String? = null,
            adFormat: String? = null,
            reportTd: Boolean = false,
            networkName: String? = null,
            networkPlacement: String? = null,
            revenue: Double? = null,
            rawAd: Any? = null
        ): AdEventContext {
            // The five multi-ad-unit fields stay null here, so isMultiAdUnit returns false.
            return AdEventContext(
                action = action,
                params = params,
                adFormat = adFormat,
                reportTd = reportTd,
                networkName = networkName,
                networkPlacement = networkPlacement,
                revenue = revenue,
                rawAd = rawAd
            )
        }
    }
}
