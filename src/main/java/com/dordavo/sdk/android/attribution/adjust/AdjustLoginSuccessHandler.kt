/*
 * Runs after an SDK user login succeeds. When the Adjust toggle is on, it enables TDAnalytics
 * third-party sharing and copies each additional-data entry into Adjust global callback parameters
 * as strings.
 */
package com.dordavo.sdk.android.attribution.adjust

import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.net.SdkLoginSuccessHandler

object AdjustLoginSuccessHandler : SdkLoginSuccessHandler {
    override fun onSdkUserLoginSuccess() {
        if (SdkConfig.adjustToggle()) {
            TDAnalytics.enableThirdPartySharing(4)
            Utils.getAdditionalData().forEach { (k, v) -> Adjust.addGlobalCallbackParameter(k, v.toString()) }
        }
    }
}
