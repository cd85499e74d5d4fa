/*
 * Reports one ad impression's revenue to Adjust by building an AdjustAdRevenue for the source and
 * passing it to Adjust.trackAdRevenue.
 */
package com.dordavo.sdk.android.attribution.adjust

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.dordavo.sdk.android.core.attribution.IAdjustAdRevenueLogger

class AdjustAdRevenueLoggerImpl : IAdjustAdRevenueLogger {
    override fun logAdRevenue(
        revenue: Double,
        currency: String,
        sourceId: String,
        network: String,
        adUnitId: String,
        placement: String
    ) {
        val adRevenue = AdjustAdRevenue(sourceId)
        // An empty currency string falls back to USD, so the revenue is never sent without a
        // currency code.
        adRevenue.setRevenue(revenue, currency.ifEmpty { "USD" })
        adRevenue.setAdRevenueNetwork(network)
        adRevenue.setAdRevenueUnit(adUnitId)
        adRevenue.setAdRevenuePlacement(placement)
        Adjust.trackAdRevenue(adRevenue)
    }
}
