/*
 * Registers the network monitor with the stored application on foreground, skipping it when none
 * is stored, and unregisters it on background.
 */
package com.dordavo.sdk.android.core.lifecycle.plugins

import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin
import com.dordavo.sdk.android.core.net.NetworkMonitor

class SdkNetworkMonitorLifecyclePlugin : SdkAppLifecyclePlugin {

    /**
     * 9999 registers after lower-ordered foreground hooks; 30 unregisters before the ANR checker
     * stops at 40.
     */
    override fun foregroundOrder(): Int = 9999
    override fun backgroundOrder(): Int = 30

    override fun onAppEnterBackground() {
        NetworkMonitor.unregister()
    }

    override fun onAppEnterForeground() {
        val app = GlobalRef.appInst ?: return
        NetworkMonitor.init(app)
    }
}
