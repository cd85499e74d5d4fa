/*
 * Contract for an optional provider that reports ad revenue to AppsFlyer, with a nullable map of
 * extra parameters.
 */
package com.dordavo.sdk.android.core.attribution

/**
 * AppsFlyer 广告收益统计（可选，由 SPI 提供）。
 */
interface IAppsFlyerAdRevenueLogger {
    fun logAdRevenue(
        revenue: Double,
        currency: String,
        sourceId: String,
        network: String,
        adUnitId: String,
        placement: String,
        additionalParams: Map<String, Any?>?
    )
}
