package com.dordavo.sdk.android.ad.max

import org.json.JSONException
import org.json.JSONObject

/**
 * 广告上报 impression 的参数合并工具
 * 支持：
 *  - inter 被 reward 替换（inter_replace_reward / inter_replace_reason / inter_reward_revenue_diff）
 *  - 同一 inter 被 preload 替换（inter_inter_revenue_diff）
 *  - 同一 reward 被 preload 替换（reward_reward_revenue_diff）
 *  - reward 被 inter 替换（reward_inter_revenue_diff）
 */
data class InterReplaceRewardReport(
    val reason: String,
    val revenueDiff: Double    // revenue 差值
) {
    companion object {
        /**
         * The parse error is caught, so only put can throw here, for a NaN or infinite diff.
         */
        @Throws(JSONException::class)
        fun mergeIntoImpressionParams(
            baseParams: String?,
            report: InterReplaceRewardReport? = null,
            interInterRevenueDiff: Double? = null,    // 同一 inter 被 preload 替换
            rewardRewardRevenueDiff: Double? = null,  // 同一 reward 被 preload 替换
            rewardInterRevenueDiff: Double? = null    // reward 被 inter 替换
        ): String {
            // Null, blank or malformed baseParams become an empty object instead of throwing.
            // Malformed input is dropped, and only the report keys below are sent.
            val json = try {
                if (baseParams.isNullOrBlank()) JSONObject() else JSONObject(baseParams)
            } catch (e: Exception) {
                JSONObject()
            }

            // inter 被 reward 替换
            if (report != null) {
                // Each key is written only when its value is given, and it overwrites a same-named
                // key in baseParams. Example: null baseParams with report ("x", 0.5) gives
                // inter_replace_reward 1, inter_replace_reason "x" and inter_reward_revenue_diff
                // 0.5.
                json.put("inter_replace_reward", 1)
                json.put("inter_replace_reason", report.reason)
                json.put("inter_reward_revenue_diff", report.revenueDiff)
            }

            // 同一 inter 被 preload 替换
            if (interInterRevenueDiff != null) {
                json.put("inter_inter_revenue_diff", interInterRevenueDiff)
            }

            // 同一 reward 被 preload 替换
            if (rewardRewardRevenueDiff != null) {
                json.put("reward_reward_revenue_diff", rewardRewardRevenueDiff)
            }

            // reward 被 inter 替换
            if (rewardInterRevenueDiff != null) {
                json.put("reward_inter_revenue_diff", rewardInterRevenueDiff)
            }

            return json.toString()
        }
    }
}
