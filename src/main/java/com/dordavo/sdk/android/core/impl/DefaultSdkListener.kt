/*
 * Implements SdkListener by passing SDK events to Unity. Each forwarding callback calls
 * UnityPlayer.UnitySendMessage on the SdkCallback game object, using a method name from the
 * constants below and a string payload. Events that carry data pass their JSON or text through
 * unchanged, events without data send an empty string, and login builds its own JSON. Callbacks
 * that only call super or have empty bodies send nothing to Unity from here.
 */
package com.dordavo.sdk.android.core.impl

import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.SdkListener
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

object DefaultSdkListener : SdkListener {

    /**
     * The Unity GameObject that receives every message; a script on it needs methods named like
     * the constants below, or the message reaches no handler.
     */
    const val UNITY_CS_GAME_OBJ = "SdkCallback"

    /**
     * Each value must match a C# method name exactly, so renaming one here stops delivery of that
     * event.
     */
    const val UNITY_CS_SDK_ECPM_CALLBACK = "ecpmCallback"
    const val UNITY_CS_SDK_ON_BANNER_AD_SHOW = "onBannerAdShow"
    const val UNITY_CS_SDK_ON_IAP_PAY = "onIAPPay"
    const val UNITY_CS_SDK_ON_IAP_QUERY = "onIAPQuery"
    const val UNITY_CS_SDK_ON_INIT = "onSdkInit"
    const val UNITY_CS_SDK_ON_INTERSTITIAL_AD_CLICK = "onInterstitialADClick"
    const val UNITY_CS_SDK_ON_INTERSTITIAL_AD_HIDE = "onInterstitialADHide"
    const val UNITY_CS_SDK_ON_INTERSTITIAL_AD_SHOW = "onInterstitialADShow"
    const val UNITY_CS_SDK_ON_INTERSTITIAL_AD_SHOW_FAILED = "onInterstitialAdShowFailed"
    const val UNITY_CS_SDK_ON_LOGIN = "onLogin"
    const val UNITY_CS_SDK_ON_MAX_AD_PAY_REVENUE = "onMaxAdPayRevenue"
    const val UNITY_CS_SDK_ON_REWARD_AD = "onRewardAD"
    const val UNITY_CS_SDK_ON_REWARD_AD_CLICK = "onRewardADClick"
    const val UNITY_CS_SDK_ON_REWARD_AD_HIDE = "onRewardADHide"
    const val UNITY_CS_SDK_ON_REWARD_AD_SHOW = "onRewardADShow"
    const val UNITY_CS_SDK_ON_REWARD_AD_SHOW_FAILED = "onRewardADShowFailed"
    const val UNITY_CS_SDK_ON_VER_CALLBACK = "onVerCallback"
    const val UNITY_CS_SDK_ON_GOOGLE_PLAY_LOGIN = "onGooglePlayLogin"

    override fun onAdRevenue(json: String) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_MAX_AD_PAY_REVENUE,
            json
        )
    }

    /**
     * Banner events other than show defer to the SdkListener defaults and send no Unity message
     * here.
     */
    override fun onBannerAdClick() {
        super.onBannerAdClick()
    }

    override fun onBannerAdClose() {
        super.onBannerAdClose()
    }

    /**
     * Banner show carries no data, so an empty string is the payload.
     */
    override fun onBannerAdShow() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_BANNER_AD_SHOW,
            ""
        )
    }

    override fun onBannerAdShowFailed() {
        super.onBannerAdShowFailed()
    }

    override fun onBannerLoadFailed() {
        super.onBannerLoadFailed()
    }

    override fun onBannerLoaded() {
        super.onBannerLoaded()
    }

    /**
     * Left empty, so eCPM data is not sent to Unity by this listener.
     */
    override fun onEcpmCallback(json: String) {
    }

    /**
     * Billing readiness is dropped here and never sent to Unity.
     */
    override fun onGoogleBillingIsReady(ready: Boolean) {
    }

    /**
     * Only the detail string is sent; resultCode is not passed on, so Unity cannot see it.
     */
    override fun onGoogleBillingProductDetail(productDetail: String, resultCode: Int) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_IAP_QUERY,
            productDetail
        )
    }

    /**
     * Billing error codes are dropped without any Unity message.
     */
    override fun onGoogleBillingResultError(resultCode: Int) {
    }

    override fun onGoogleBillingUnshippedOrder(products: String) {
    }

    override fun onGooglePlayLogin(result: String) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_GOOGLE_PLAY_LOGIN,
            result
        )
    }

    override fun onInterstitialAdClick() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_INTERSTITIAL_AD_CLICK,
            ""
        )
    }

    /**
     * Close events map to the Unity Hide method names.
     */
    override fun onInterstitialAdClose() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_INTERSTITIAL_AD_HIDE,
            ""
        )
    }

    override fun onInterstitialAdShow() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_INTERSTITIAL_AD_SHOW,
            ""
        )
    }

    override fun onInterstitialAdShowFailed() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_INTERSTITIAL_AD_SHOW_FAILED,
            ""
        )
    }

    /**
     * Always puts code, and adds uid and inviteCode only on ErrorCode.SUCCESS; for example,
     * SUCCESS with uid 42 and inviteCode "ab" yields code, uid 42 and inviteCode "ab", while any
     * other code yields just the code field.
     */
    override fun onLogin(code: ErrorCode, inviteCode: String, uid: Long) {
        JSONObject().apply {
            this.put("code", code.code)
            if (code == ErrorCode.SUCCESS) {
                this.put("uid", uid)
                this.put("inviteCode", inviteCode)
            }
        }.toString().apply {
            // Inside apply, this is the serialized JSON string, which becomes the message payload.
            UnityPlayer.UnitySendMessage(
                UNITY_CS_GAME_OBJ,
                UNITY_CS_SDK_ON_LOGIN,
                this
            )
        }
    }

    override fun onPayFinished(json: String) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_IAP_PAY,
            json
        )
    }

    override fun onRewardedAdClick() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_REWARD_AD_CLICK,
            ""
        )
    }

    override fun onRewardedAdClose() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_REWARD_AD_HIDE,
            ""
        )
    }

    /**
     * The reward grant goes to onRewardAD, separate from the show, click and hide messages.
     */
    override fun onRewardedAdReward() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_REWARD_AD,
            ""
        )
    }

    override fun onRewardedAdShow() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_REWARD_AD_SHOW,
            ""
        )
    }

    override fun onRewardedAdShowFailed() {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_REWARD_AD_SHOW_FAILED,
            ""
        )
    }

    override fun onSdkInit(json: String) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_INIT,
            json
        )
    }

    /**
     * The version string is passed unchanged as the payload.
     */
    override fun onVerCallback(version: String) {
        UnityPlayer.UnitySendMessage(
            UNITY_CS_GAME_OBJ,
            UNITY_CS_SDK_ON_VER_CALLBACK,
            version
        )
    }
}
