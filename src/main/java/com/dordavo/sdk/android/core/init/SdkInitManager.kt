/*
 * Runs the registered IThirdSdk implementations in ascending priority order at two levels,
 * Application and Activity. Built-in SDKs and any found by ServiceLoader are registered in the
 * init block, and every registration re-sorts the shared list. At each level, every SDK is asked
 * whether it is enabled, its init method is called, and a 50 ms pause follows for those that
 * report work at that level. Failures are logged and the loop carries on. Flags make repeat calls
 * return early once a level has finished.
 */
package com.dordavo.sdk.android.core.init

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.IdfaClient
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.init.impl.AdStrategySdk
import com.dordavo.sdk.android.core.init.impl.AnrCheckerSdk
import com.dordavo.sdk.android.core.init.impl.FacebookSdk
import com.dordavo.sdk.android.core.init.impl.FirebaseSdk
import com.dordavo.sdk.android.core.init.impl.SdkLogSdk
import com.dordavo.sdk.android.core.init.impl.SdkManagerSdk
import com.dordavo.sdk.android.core.init.impl.ThinkingDataSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import java.util.ServiceLoader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SdkInitManager {

    // 分层初始化标志
    @Volatile private var applicationInitialized = false
    @Volatile private var activityInitialized = false

    // SDK 列表（按优先级排序）
    private val sdkList = arrayListOf<IThirdSdk>()

    /**
     * The registration order below only decides ties, because registerSdk re-sorts by priority
     * after each add.
     */
    init {
        registerSdk(ThinkingDataSdk)
        registerSdk(AnrCheckerSdk)
        // 通过 ServiceLoader 发现的 SDK
        for (sdk in ServiceLoader.load(IThirdSdk::class.java)) {
            registerSdk(sdk)
        }
        registerSdk(FirebaseSdk)
        registerSdk(AdStrategySdk)
        registerSdk(SdkLogSdk)
        registerSdk(FacebookSdk)
        registerSdk(SdkManagerSdk)
    }

    /**
     * 注册 SDK
     */
    fun registerSdk(sdk: IThirdSdk) {
        sdkList.add(sdk)
        // 按优先级排序
        if (sdkList.size > 1) {
            // sortBy is stable, so SDKs with equal priority keep their registration order. An SDK
            // found by ServiceLoader with priority 220 would still land after an
            // earlier-registered SDK with priority 220.
            sdkList.sortBy { it.priority }
        }
    }

    /**
     * 获取已初始化的 SDK 列表
     */
    fun getInitializedSdks(): List<IThirdSdk> {
        // Evaluated live on each call, so the result reflects each SDK's own current isInitialized
        // state.
        return sdkList.filter { it.isInitialized() }
    }

    /**
     * 根据名称获取 SDK
     */
    fun getSdkByName(name: String): IThirdSdk? {
        return sdkList.find { it.name == name }
    }

    /**
     * 获取所有 SDK（按优先级排序）
     */
    fun getSdkList(): List<IThirdSdk> = sdkList.toList()

    /**
     * 初始化所有第三方 SDK（Activity 层）
     * 按优先级顺序初始化，跳过禁用的 SDK
     */
    suspend fun initWithActivity(activity: Activity) {
        // The flag is only set after the loop ends, so it blocks calls made after a completed
        // pass.
        if (activityInitialized) {
            Log.w("MaxxSdk", "ThirdSdkManager already initialized at Activity level")
            return
        }
        SdkAndroidLog.i("MaxxSdk", "=== Starting Activity-level SDK initialization ===")
        for (sdk in sdkList) {
            if (sdk.isEnabled()) {
                try {
                    SdkAndroidLog.i("MaxxSdk", "Initializing ${sdk.name} (priority: ${sdk.priority})")
                    // This is called even when hasActivityInit returns false. That value only
                    // decides whether the pause below happens.
                    sdk.initWithActivity(activity)
                    if(sdk.hasActivityInit()) {
                        delay(50)
                    }
                } catch (e: Exception) {
                    // Catching per SDK lets later SDKs in the list still initialize when one
                    // throws.
                    Log.e("MaxxSdk", "Failed to initialize ${sdk.name}", e)
                }
            } else {
                Log.d("MaxxSdk", "${sdk.name} is disabled, skip initialization")
            }
        }
        // This is set even if some SDKs failed or were skipped, so a failed SDK is not retried by
        // a later call.
        activityInitialized = true
        SdkAndroidLog.i("MaxxSdk","=== Activity-level SDK initialization completed ===")
    }

    /**
     * 初始化所有第三方 SDK（Application 层）
     * 按优先级顺序初始化，跳过禁用的 SDK
     */
    suspend fun initWithApplication(application: Application) {
        if (applicationInitialized) {
            Log.w("MaxxSdk", "ThirdSdkManager already initialized at Application level")
            return
        }
        SdkAndroidLog.i("MaxxSdk", "=== Starting Application-level SDK initialization ===")
        //谷歌广告ID
        GlobalRef.ioScope.launch{
            try{
                val gaId = IdfaClient.getGoogleAdId(GlobalRef.context!!)
                Utils.setGaId(gaId)
            }catch (e: Exception){
                SdkAndroidLog.i("MaxxSdk", "Failed to get Google Ad ID", e)
            }
        }

        for (sdk in sdkList) {
            if (sdk.isEnabled()) {
                try {
                    SdkAndroidLog.i("MaxxSdk", "Initializing ${sdk.name} (priority: ${sdk.priority})")
                    sdk.initWithApplication(application)
                    if(sdk.hasApplicationInit()) {
                        delay(50)
                    }
                } catch (e: Exception) {
                    Log.e("MaxxSdk", "Failed to initialize ${sdk.name}", e)
                }
            } else {
                Log.d("MaxxSdk", "${sdk.name} is disabled, skip initialization")
            }
        }
        // As at the Activity level, completion is recorded regardless of individual failures.
        applicationInitialized = true
        SdkAndroidLog.i("MaxxSdk","=== Application-level SDK initialization completed ===")
    }

    /**
     * 检查是否已初始化
     */
    fun isActivityInitialized(): Boolean = activityInitialized
    fun isApplicationInitialized(): Boolean = applicationInitialized
}
