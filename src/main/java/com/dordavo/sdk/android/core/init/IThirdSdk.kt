package com.dordavo.sdk.android.core.init

import android.app.Activity
import android.app.Application

/**
 * 第三方 SDK 初始化接口
 * 
 * 所有需要在 SdkInitManager 中初始化的第三方 SDK 都应该实现此接口。
 * 
 * 分层初始化：
 * - Application 层：initWithApplication
 * - Activity 层：initWithActivity
 */
interface IThirdSdk {
    
    /**
     * 获取 SDK 名称
     */
    val name: String
    
    /**
     * 获取初始化优先级
     * 数字越小越优先初始化
     * 
     * @return 优先级数字，数字越小越优先
     */
    val priority: Int
    
    /** 是否启用 */
    suspend fun isEnabled(): Boolean
    
    /**
     * Application 层初始化
     * 
     * @param application Application 实例
     */
    suspend fun initWithApplication(application: Application)
    
    /**
     * Activity 层初始化
     * 
     * @param activity Activity 实例
     */
    suspend fun initWithActivity(activity: Activity)
    
    /**
     * 是否已完成初始化
     */
    fun isInitialized(): Boolean

    /**
     * 是否需要在Activity初始化。
     */
    fun hasActivityInit(): Boolean = true
    /**
     * 是否需要在Application初始化。
     */
    fun hasApplicationInit(): Boolean = true
}
