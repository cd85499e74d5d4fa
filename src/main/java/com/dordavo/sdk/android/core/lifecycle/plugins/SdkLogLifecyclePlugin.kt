/*
 * Attaches SDK logging when the app comes to the foreground and detaches it when the app goes to
 * the background.
 */
package com.dordavo.sdk.android.core.lifecycle.plugins

import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin
import com.dordavo.sdk.android.core.log.SdkLog

class SdkLogLifecyclePlugin : SdkAppLifecyclePlugin {

    /**
     * At 10, detach runs after polling pauses at 5 and before the ANR checker stops at 40.
     */
    override fun backgroundOrder(): Int = 10
    override fun foregroundOrder(): Int = 10

    override fun onAppEnterBackground() {
        SdkLog.detachForBackgroundLogging()
    }

    override fun onAppEnterForeground() {
        SdkLog.attachForForegroundLogging()
    }
}
