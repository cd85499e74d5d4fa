/*
 * Contract for an optional provider that reports named Adjust revenue events; it may throw
 * JSONException.
 */
package com.dordavo.sdk.android.core.attribution

import org.json.JSONException

/**
 * Adjust 归因分析（可选，由 SPI 提供）。
 */
interface IAdjustLogger {
    @Throws(JSONException::class)
    fun log(eventName: String, revenue: Double, currency: String)
}
