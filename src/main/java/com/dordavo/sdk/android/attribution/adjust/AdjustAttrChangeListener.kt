/*
 * Receives Adjust attribution updates and stores the attributed network as the sdk_user_network
 * property, then logs it. A null attribution is ignored, and a null network is stored as an empty
 * string.
 */
package com.dordavo.sdk.android.attribution.adjust

import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.log.SdkAndroidLog

/**
 * Adjust Attribution Change Listener
 * Handles Adjust attribution callbacks and stores network information
 */
internal object AdjustAttrChangeListener : OnAttributionChangedListener {
    override fun onAttributionChanged(attribution: AdjustAttribution?) {
        attribution ?: return
        val attrStr = attribution.network ?: ""
        Utils.setProp("sdk_user_network", attrStr)
        SdkAndroidLog.i("MaxxSdk", "Adjust attribution received - Network: $attrStr")
    }
}
