/*
 * Two event names, a threshold, a cache key and an s2sReportEnabled flag that defaults to true.
 */
package com.dordavo.sdk.android.core.ad

data class TaichiTroasConfig(
    val eventName: String,
    val s2sEventName: String,
    val threshold: Double,
    val cacheKey: String,
    val s2sReportEnabled: Boolean = true
)
