/*
 * Starts the ANR checker when the app comes to the foreground and stops it when it goes to the
 * background.
 */
package com.dordavo.sdk.android.core.lifecycle.plugins

import com.dordavo.sdk.android.core.AnrChecker
import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin

class SdkAnrLifecyclePlugin : SdkAppLifecyclePlugin {

    /**
     * At 40 both ways, it starts after logging attaches and stops after logging detaches.
     */
    override fun backgroundOrder(): Int = 40
    override fun foregroundOrder(): Int = 40

    override fun onAppEnterBackground() {
        AnrChecker.stop()
    }

    override fun onAppEnterForeground() {
        AnrChecker.start()
    }
}
