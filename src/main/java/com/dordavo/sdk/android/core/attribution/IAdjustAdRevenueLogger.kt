/*
 * Contract that an optional ServiceLoader provider implements to report ad revenue to Adjust.
 */
package com.dordavo.sdk.android.core.attribution

/**
 * Adjust 广告收益统计（可选，由 SPI 提供）。
 */
interface IAdjustAdRevenueLogger {
    fun logAdRevenue(
        revenue: Double,
        currency: String,
        sourceId: String,
        network: String,
        adUnitId: String,
        placement: String
    )
}
