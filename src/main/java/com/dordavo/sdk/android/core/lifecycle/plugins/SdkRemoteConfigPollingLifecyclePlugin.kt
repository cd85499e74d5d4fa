/*
 * Pauses remote config polling when the app goes to the background and resumes it on the
 * foreground.
 */
package com.dordavo.sdk.android.core.lifecycle.plugins

import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin
import com.dordavo.sdk.android.core.net.NetManager

class SdkRemoteConfigPollingLifecyclePlugin : SdkAppLifecyclePlugin {

    /**
     * 5 pauses polling first in background; 15 resumes it just after logging attaches at 10.
     */
    override fun backgroundOrder(): Int = 5
    override fun foregroundOrder(): Int = 15

    override fun onAppEnterBackground() {
        NetManager.pauseRemoteConfigPollingForBackground()
    }

    override fun onAppEnterForeground() {
        NetManager.resumeRemoteConfigPollingAfterForeground()
    }
}
