/*
 * Forwards named events and their string parameters to AppLovin's event service, using the current
 * activity to reach the SDK instance.
 */
package com.dordavo.sdk.android.ad.max

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.applovin.IAppLovinEventTracker

/**
 * AppLovin 事件追踪器实现
 */
class MaxAppLovinEventTracker : IAppLovinEventTracker {
    override fun trackEvent(eventName: String, params: Map<String, String>) {
        // The event is dropped when no activity is held.
        val activity: Activity = GlobalRef.activity ?: return
        AppLovinSdk.getInstance(activity).eventService.trackEvent(eventName, params)
    }
}
