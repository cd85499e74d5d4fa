/*
 * Jackson-mapped counts and durations for closing banner and inter ads; every field defaults to 0
 * when not supplied.
 */
package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

data class AnrStrategy(
    @JsonProperty("bannerCloseCnt")
    val bannerCloseCnt: Int = 0,
    @JsonProperty("bannerCloseDuration")
    val bannerCloseDuration: Int = 0,
    @JsonProperty("interCloseCnt")
    val interCloseCnt: Int = 0,
    @JsonProperty("interCloseDuration")
    val interCloseDuration: Int = 0,
)
