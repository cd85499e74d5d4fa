/*
 * Holds fifteen integer settings: one for each of five events (request, close, click, impression,
 * loaded) across three ad prefixes (reward, inter, banner), with Jackson's JsonProperty mapping
 * each snake_case JSON key to a camelCase property.
 */
package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each property defaults to 1, so a Kotlin call that leaves out an argument gets 1 for that event;
 * as a data class, instances compare and copy by these values.
 */
data class NetworkAd(
    @JsonProperty("reward_request")
    val rewardRequest: Int = 1,

    @JsonProperty("reward_close")
    val rewardClose: Int = 1,

    @JsonProperty("reward_click")
    val rewardClick: Int = 1,

    @JsonProperty("reward_impression")
    val rewardImpression: Int = 1,

    @JsonProperty("reward_loaded")
    val rewardLoaded: Int = 1,

    @JsonProperty("inter_request")
    val interRequest: Int = 1,

    @JsonProperty("inter_close")
    val interClose: Int = 1,

    @JsonProperty("inter_click")
    val interClick: Int = 1,

    @JsonProperty("inter_impression")
    val interImpression: Int = 1,

    @JsonProperty("inter_loaded")
    val interLoaded: Int = 1,

    @JsonProperty("banner_request")
    val bannerRequest: Int = 1,

    @JsonProperty("banner_close")
    val bannerClose: Int = 1,

    @JsonProperty("banner_click")
    val bannerClick: Int = 1,

    @JsonProperty("banner_impression")
    val bannerImpression: Int = 1,

    @JsonProperty("banner_loaded")
    val bannerLoaded: Int = 1,
)
