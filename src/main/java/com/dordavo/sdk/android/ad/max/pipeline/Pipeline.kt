package com.dordavo.sdk.android.ad.max.pipeline

/**
 * 广告接入管线选择
 *
 * P1_SINGLE: 单 ad unit 接入（DefaultMaxRewardListener / DefaultMaxIntersititialListener）
 * P2_MULTI:  多 ad unit 接入（MultiAdUnitRewardManager / MultiAdUnitInterManager）
 */
enum class Pipeline {
    P1_SINGLE,
    P2_MULTI
}
