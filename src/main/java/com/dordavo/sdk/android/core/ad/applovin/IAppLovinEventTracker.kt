package com.dordavo.sdk.android.core.ad.applovin

/**
 * 广告内逻辑关键节点上报（事件名 + 参数，键值均为字符串）。
 * 实现通过 [java.util.ServiceLoader] 发现。
 */
interface IAppLovinEventTracker {
    /**
     * Keys and values are non-null strings. AppLovinTrackEventParams produces maps in this form.
     */
    fun trackEvent(eventName: String, params: Map<String, String>)
}
