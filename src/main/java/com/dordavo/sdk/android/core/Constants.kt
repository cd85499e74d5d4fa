/*
 * Shared constants for the SDK: the log tag, channel and payment values, Google in-app product
 * kinds, preference keys for the ad and online configs, and ad toggle states.
 */
package com.dordavo.sdk.android.core

interface Constants {
    companion object {
        const val LOG_TAG = "MaxxSdk"
        const val CHANNEL_ANDROID = 2   //渠道
        const val PG_TYPE_PROD = 0      //支付方式

        //谷歌内购类型
        const val PRODUCT_CONSUME = 0
        const val PRODUCT_NON_CONSUME = 1
        const val PRODUCT_SUBSCRIBE = 2

        const val PREF_KEY_SDK_AD_CONFIG = "sdk_ad_config"
        const val PREF_KEY_ONLINE_CONFIG = "onlineconfig"

        //广告开关
        const val NETWORK_AD_TOGGLE_CLOSE = 0
        const val NETWORK_AD_TOGGLE_OPEN = 1


    }
}
