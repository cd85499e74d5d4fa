/*
 * Keeps the billing service connection alive while the app is in the foreground: on entering the
 * foreground, if GlobalRef.appInst is set, it registers a network-state callback that retries the
 * billing connection and also retries once straight away. On entering the background it
 * unregisters that callback and clears the field.
 */
package com.dordavo.sdk.android.gp

import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.gp.strategy.GpBillingStrategyManager
import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecyclePlugin
import com.dordavo.sdk.android.core.net.NetworkMonitor

class GpBillingAppLifecyclePlugin : SdkAppLifecyclePlugin {
    private var billingClientRetryCallback: NetworkMonitor.NetworkStateCallback? = null

    override fun foregroundOrder(): Int = 20
    override fun backgroundOrder(): Int = 20

    override fun onAppEnterForeground() {
        if (GlobalRef.appInst == null) return
        billingClientRetryCallback = NetworkMonitor.NetworkStateCallback {
            GpBillingStrategyManager.retryBillingServiceConnection()
        }.also { NetworkMonitor.registerCallback(it) }
        // Retries immediately, without waiting for the next network state change.
        GpBillingStrategyManager.retryBillingServiceConnection()
    }

    override fun onAppEnterBackground() {
        billingClientRetryCallback?.let {
            NetworkMonitor.unregisterCallback(it)
            billingClientRetryCallback = null
        }
    }
}
