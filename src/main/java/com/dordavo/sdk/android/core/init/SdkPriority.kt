package com.dordavo.sdk.android.core.init

/**
 * SDK 优先级常量定义
 * 
 * 集中管理所有 SDK 的优先级。
 * 数字越小越优先初始化。
 */
object SdkPriority {

    /** ThinkingData */
    const val THINKING_DATA = 100
    
    /** ANR Checker - ANR 检测 */
    const val ANR_CHECKER = 150

    /** Adjust */
    const val ADJUST = 200
    
    /** AppsFlyer */
    const val APPSFLYER = 210
    
    /** Firebase */
    const val FIREBASE = 220

    /** SDK Log */
    const val SDK_LOG = 400
    
    /** Facebook */
    const val FACEBOOK = 500

    /** Billing - 支付 */
    const val BILLING = 600

    /** SDKManager */
    const val SDK_MANAGER = 700

    /** 广告策略 */
    const val AD_PRIORITY = 800
}
