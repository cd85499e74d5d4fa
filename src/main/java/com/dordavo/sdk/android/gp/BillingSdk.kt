package com.dordavo.sdk.android.gp

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.gp.strategy.GpBillingStrategyManager
import com.dordavo.sdk.android.core.init.IThirdSdk

/**
 * Google Play Billing SDK plugin.
 *
 * No Application hook. Activity init creates the billing client when the
 * config toggle is on and a billing strategy is registered.
 */
class BillingSdk : IThirdSdk {
    override val name: String = "Billing"
    override val priority: Int = 600
    /**
     * Nothing runs at Application time; the billing client is only created from initWithActivity.
     */
    override fun hasApplicationInit(): Boolean = false

    override suspend fun initWithApplication(application: Application) {
        // No-op
    }

    override suspend fun initWithActivity(activity: Activity) {
        // If either gate is missing, billing stays off and no client is created.
        if (!SdkConfig.googlePayToggle()) {
            Log.d("MaxxSdk", "Google Billing is disabled in config (googlePayToggle)")
            return
        }
        if (!GpBillingStrategyManager.hasStrategy()) {
            Log.d("MaxxSdk", "Google Billing: no IGpBillingStrategy implementation")
            return
        }
        try {
            GpBillingStrategyManager.createClient()
        } catch (t: Exception) {
            Log.e("MaxxSdk", "Failed to initialize Google Billing", t)
        }
    }

    override suspend fun isEnabled(): Boolean {
        // Both gates: config toggle AND a strategy implementation registered.
        return SdkConfig.googlePayToggle() && GpBillingStrategyManager.hasStrategy()
    }

    /**
     * Any exception while checking readiness counts as not initialized.
     */
    override fun isInitialized(): Boolean {
        return try {
            GpBillingStrategyManager.billingClientIsReady()
        } catch (t: Exception) {
            false
        }
    }
}
