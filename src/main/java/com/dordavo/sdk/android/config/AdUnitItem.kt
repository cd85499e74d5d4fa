package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One ad unit id with its eCPM, read from JSON keys adUnitId and ecpm.
 */
data class AdUnitItem(
    @JsonProperty("adUnitId")
    val adUnitId: String,
    @JsonProperty("ecpm")
    val ecpm: Double,
)
