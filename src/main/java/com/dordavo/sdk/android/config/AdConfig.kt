/*
 * Jackson-mapped ad settings: optional reward and inter ad-type configs plus a dual-bidding
 * strategy, each defaulting to null.
 */
package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

data class AdConfig(
    @JsonProperty("reward")
    val reward: AdTypeConfig? = null,
    @JsonProperty("inter")
    val inter: AdTypeConfig? = null,
    @JsonProperty("dual_bidding_strategy")
    val dualBiddingStrategy: DualBiddingStrategy? = null,
)
