/*
 * Adds a launch ID each time the app returns to the foreground; going to the background does
 * nothing.
 */
package com.dordavo.sdk.android.core.lifecycle.plugins

import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin

class SdkLaunchIdLifecyclePlugin : SdkAppLifecyclePlugin {

    /**
     * Order 0 runs it ahead of higher-ordered foreground hooks, such as logging at 10.
     */
    override fun foregroundOrder(): Int = 0
    override fun backgroundOrder(): Int = 9999

    override fun onAppEnterBackground() {
        // no-op: launch ID is only added on foreground
    }

    override fun onAppEnterForeground() {
        Utils.addLaunchID()
    }
}
