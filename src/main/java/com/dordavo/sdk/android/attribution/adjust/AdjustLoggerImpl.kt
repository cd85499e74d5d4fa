/*
 * Maps an event name to an Adjust event token through SdkConfig and tracks it with Adjust. Nothing
 * is sent for an empty name, a disabled Adjust toggle, or a missing or blank token.
 */
package com.dordavo.sdk.android.attribution.adjust

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.attribution.IAdjustLogger
import org.apache.commons.lang3.StringUtils
import org.json.JSONException

class AdjustLoggerImpl : IAdjustLogger {
    /**
     * 记录了adjust埋点日志
     */
    @Throws(JSONException::class)
    override fun log(eventName: String, revenue: Double, currency: String) {
        if (eventName.isEmpty()) {
            return
        }

        val sdkConfig = SdkConfig
        if (sdkConfig.adjustToggle()) {
            val preToken = sdkConfig.adjustEventByName(eventName)
            if (preToken == null || StringUtils.isBlank(preToken)) {
                return
            }
            val event = AdjustEvent(preToken)
            // Zero or negative revenue still sends the event, only without revenue; for example,
            // 0.0 tracks a plain event.
            if (revenue > 0) {
                event.setRevenue(revenue, currency) //设置收入金额
            }
            Adjust.trackEvent(event)
        }
    }
}
