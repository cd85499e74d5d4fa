/*
 * Holds the details of one ad revenue event: format, platform, source, network, ad unit, the
 * amount, and its currency, which defaults to USD.
 */
package com.dordavo.sdk.android.core.ad.revenue

/**
 * 广告收益信息
 */
data class AdRevenueInfo(
    val adFormat: String = "",
    /**
     * 广告平台，取值如 [PLATFORM_MAX]、[PLATFORM_ADMOB]
     */
    val adPlatform: String = "",
    val adSource: String = "",
    val network: String = "",
    val networkId: String = "",
    val adUnitId: String = "",
    val revenue: Double = 0.0,
    val currency: String = "USD",
) {
    companion object {
        const val PLATFORM_MAX = "appLovin"
        const val PLATFORM_ADMOB = "AdMob"
    }
}
