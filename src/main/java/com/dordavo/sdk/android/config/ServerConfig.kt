/*
 * Server configuration read from JSON under the Jackson property names shown; every field has a
 * default, so a missing key yields an empty string, false or null.
 */
package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

data class ServerConfig(
    @JsonProperty("admobNetworks") val admobNetworks : String ="",
    @JsonProperty("anrCollectEnable") val anrCollectEnable : Boolean = false,
    @JsonProperty("anrRestartEnable") val anrRestartEnable : Boolean = false,
    @JsonProperty("anrStrategy") val anrStrategy : AnrStrategy? = null,
    @JsonProperty("networkAd") val networkAd : NetworkAd? = null,
    @JsonProperty("biLogEnable") val biLogEnable : Boolean = false
)
