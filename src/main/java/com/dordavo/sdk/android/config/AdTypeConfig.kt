/*
 * Jackson-mapped per-ad-type settings; by default the unit list is empty, toggle is false, rate is
 * 10 and queue is 3.
 */
package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

data class AdTypeConfig(
    @JsonProperty("adUnits")
    val adUnits: List<AdUnitItem> = emptyList(),
    @JsonProperty("toggle")
    val toggle: Boolean = false,
    @JsonProperty("rate")
    val rate: Int = 10,
    @JsonProperty("queue")
    val queue: Int = 3,
)
