/*
 * Process-wide holder for the Application and the base Activity given to the SDK, plus main and IO
 * coroutine scopes. Each init method stores its argument and then launches SdkInitManager on the
 * main scope after a delay. initWithApp also installs a config loader backed by Utils before
 * launching.
 */
package com.dordavo.sdk.android.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import com.dordavo.sdk.android.config.IConfigLoader
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.init.SdkInitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object GlobalRef {
    val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * SupervisorJob keeps one failed IO coroutine from cancelling its siblings.
     */
    val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var appInst: Application? = null
        private set
    var baseActivity: Activity? = null
        private set

    val activity: Activity?
        get() = baseActivity

    val context: Context?
        get() = appInst

    var currentActivity: Activity? = null

    //传递 Activity 实例
    fun initWithActivity(baseActivity: Activity) {
        this.baseActivity = baseActivity
        mainScope.launch {
            // SdkInitManager starts 1200 ms after the Activity is stored, never within the
            // caller's frame.
            delay(1200)
            SdkInitManager.initWithActivity(baseActivity)
        }
    }

    //传递 Application 实例
    fun initWithApp(appInst: Application) {
        this.appInst = appInst
        // The loader is installed before the delayed init, so SdkConfig can read configs once
        // SdkInitManager runs.
        SdkConfig.configLoader = object : IConfigLoader {
            override fun loadAdConfig(): JSONObject {
                return Utils.loadAdConfigs()
            }

            override fun loadOnlineConfig(): JSONObject {
                return Utils.loadOnlineConfigs()
            }
        }
        mainScope.launch {
            delay(100)
            SdkInitManager.initWithApplication(appInst)
        }
    }
}
