package com.dordavo.sdk.android.config

import com.fasterxml.jackson.annotation.JsonProperty

// 双 ADN 对冲配置（默认关闭）
data class DualBiddingStrategy(
    @JsonProperty("min_ram_gb")
    val minRamGb: Int = 4,
    @JsonProperty("enable")
    val enable: Boolean = false,
    @JsonProperty("reg_time_limit")
    val regTimeLimit: Int = 90,
    @JsonProperty("prefer_pipeline")
    val preferPipeline: Boolean = true,
)
