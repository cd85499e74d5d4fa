/*
 * Callbacks through which the SDK reports results to the host app: init, Google Play login,
 * billing readiness, product details and errors, unshipped orders, payment, version, eCPM,
 * interstitial, rewarded and banner ad events, ad revenue and login. The init, banner and revenue
 * callbacks have empty defaults, so implementers must override only the others.
 */
package com.dordavo.sdk.android.core

interface SdkListener {

    fun onSdkInit(json: String) {}
    fun onGooglePlayLogin(result: String)
    fun onGoogleBillingIsReady(ready: Boolean)
    fun onGoogleBillingProductDetail(productDetail: String, resultCode: Int)
    fun onGoogleBillingResultError(resultCode: Int)
    fun onGoogleBillingUnshippedOrder(products: String)
    fun onPayFinished(json: String)
    fun onVerCallback(version: String)
    fun onEcpmCallback(json: String)
    fun onInterstitialAdShow()
    fun onInterstitialAdClose()
    fun onInterstitialAdShowFailed()
    fun onInterstitialAdClick()

    fun onRewardedAdShow()
    fun onRewardedAdClose()
    fun onRewardedAdReward()
    fun onRewardedAdShowFailed()
    fun onRewardedAdClick()

    fun onBannerLoaded() {}
    fun onBannerLoadFailed() {}
    fun onBannerAdShow() {}
    fun onBannerAdShowFailed() {}
    fun onBannerAdClose() {}
    fun onBannerAdClick() {}
    fun onAdRevenue(json: String) {}

    fun onLogin(code: ErrorCode, inviteCode: String, uid: Long)
}
