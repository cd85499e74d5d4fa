/*
 * Contract for an optional provider that reports AppsFlyer events and purchases; purchase revenue
 * is an Int.
 */
package com.dordavo.sdk.android.core.attribution

/**
 * AppsFlyer 归因分析（可选，由 SPI 提供）。
 */
interface IAppsFlyerLogger {
    fun logEvent(eventName: String, eventValues: Map<String, Any?>?)
    fun logPurchase(currency: String, revenue: Int, eventValues: Map<String, Any?>?)
}
