package com.dordavo.sdk.android.config

/**
 * Holds one ad unit id, its eCPM threshold, and a default-unit flag.
 */
data class AdUnitConfig(
    val adUnitId: String,
    val ecpmThreshold: Double,
    val defaultAdUnit: Boolean,
)
