/*
 * Reports ad revenue. Each paid impression logs two Firebase events, then adds its revenue to
 * per-config TROAS running totals. A total that reaches its threshold sends an event and resets to
 * zero; if the config asks for it, a server-to-server log is also sent with a Firebase app
 * instance id resolved in the background. Separate entry points keep running revenue totals per
 * key within 24 or 48 hours of registration and fire each mapped threshold event once. All totals
 * and flags persist through Utils. Test users get thresholds divided by 10000 and a two-year
 * window.
 */
package com.dordavo.sdk.android.core.ad.revenue

import android.os.Bundle
import android.util.Log

import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.REVENUE_MAP
import com.dordavo.sdk.android.core.ad.REVENUE_MAP_4_STAGE_24
import com.dordavo.sdk.android.core.ad.REVENUE_MAP_4_STAGE_48
import com.dordavo.sdk.android.core.ad.TAICHI_TROAS_CONFIGS
import com.dordavo.sdk.android.core.init.impl.FirebaseSdk
import com.dordavo.sdk.android.core.log.SdkLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import java.util.concurrent.TimeUnit

/**
 * 收益上报工具
 * 集中处理：Firebase 广告展示、Taichi TROAS 配置、24h/48h 多阶段收益
 */
object RevenueReportUtil {

    /**
     * With these values, the longest wait is about 6 × 10 s of awaiting plus 5 × 0.5 s of delays
     * before an empty string is returned.
     */
    private const val APP_INST_ID_AWAIT_ATTEMPTS = 6
    private const val APP_INST_ID_AWAIT_TIMEOUT_SEC = 10L
    private const val APP_INST_ID_RETRY_DELAY_MS = 500L

    /**
     * 获取 Firebase GA appInstanceId：优先读缓存，否则等待 Firebase 返回，失败时重试，拿不到返回空串。
     */
    private suspend fun resolveFirebaseGaAppInstanceId(): String {
        // A non-empty cached id returns at once, with no Firebase call.
        Utils.getFirebaseAnalyticsAppInstanceIdCached().takeIf { it.isNotEmpty() }?.let { return it }

        val app = GlobalRef.appInst
        if (app == null) {
            Log.w("MaxxSdk", "resolveFirebaseGaAppInstanceId: Application null")
            return ""
        }
        val firebaseAnalytics = try {
            FirebaseAnalytics.getInstance(app.applicationContext)
        } catch (e: Exception) {
            Log.w("MaxxSdk", "resolveFirebaseGaAppInstanceId: getInstance failed ${e.message}")
            return ""
        }
        try {
            // Collection is switched on before asking for the id. A failure here is only logged,
            // and the loop still runs.
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        } catch (e: Exception) {
            Log.w("MaxxSdk", "setAnalyticsCollectionEnabled: ${e.message}")
        }

        for (attempt in 0 until APP_INST_ID_AWAIT_ATTEMPTS) {
            try {
                // Tasks.await blocks the calling thread. The only shown caller runs this on
                // GlobalRef.ioScope, not on the main thread.
                val resolved = Tasks.await(firebaseAnalytics.appInstanceId, APP_INST_ID_AWAIT_TIMEOUT_SEC, TimeUnit.SECONDS)
                    ?.trim()
                    .orEmpty()
                if (resolved.isNotEmpty()) {
                    Utils.setFirebaseAnalyticsAppInstanceIdCached(resolved)
                    return resolved
                }
                Log.w("MaxxSdk", "firebase appInstanceId empty after await, attempt=${attempt + 1}")
            } catch (e: Exception) {
                Log.w("MaxxSdk", "firebase appInstanceId await failed: ${e.message}")
            }
            // The delay runs only between attempts, so the last failure returns without waiting.
            if (attempt < APP_INST_ID_AWAIT_ATTEMPTS - 1) {
                delay(APP_INST_ID_RETRY_DELAY_MS)
            }
        }
        return ""
    }

    /**
     * 广告展示付费事件上报到 Firebase，并累计 Taichi TROAS 收益
     */
    fun firebasePaidEventLog(
        params: Bundle,
        revenue: Double,
    ) {
        // If the instance is null, both events are skipped silently, but TROAS accumulation below
        // still runs.
        val firebaseAnalyticsInst = FirebaseSdk.firebaseAnalyticsInst
        firebaseAnalyticsInst?.logEvent("ad_impression", params)
        firebaseAnalyticsInst?.logEvent("Ad_Impression_Revenue", params)
        handleTaichiTroasEvents(revenue)
    }

    /**
     * 累计各 Taichi TROAS 配置的收益，达到阈值时上报并清零
     */
    private fun handleTaichiTroasEvents(currentImpressionRevenue: Double) {
        val firebaseAnalyticsInst = FirebaseSdk.firebaseAnalyticsInst
        TAICHI_TROAS_CONFIGS.forEach { cfg ->
            val accumulatedRevenue = Utils.getFirebaseTroasRevenueByKey(cfg.cacheKey) + currentImpressionRevenue
            // Example: a threshold of 0.01 becomes 0.000001 for a test user, so nearly any
            // impression triggers it.
            val thresholdValue = if (Utils.isTestUser()) cfg.threshold / 10000 else cfg.threshold
            if (accumulatedRevenue >= thresholdValue) {
                val params = Bundle().apply {
                    putDouble("value", accumulatedRevenue)
                    putString("currency", "USD")
                }
                firebaseAnalyticsInst?.logEvent(cfg.eventName, params)
                if (cfg.s2sReportEnabled) {
                    // The coroutine captures accumulatedRevenue before the reset below, so the S2S
                    // value matches the logged event even though it is sent later.
                    GlobalRef.ioScope.launch {
                        val s2sJson = JSONObject().apply {
                            put("firebase_instance_id", resolveFirebaseGaAppInstanceId())
                            put("value", accumulatedRevenue)
                            put("currency", "USD")
                        }
                        SdkLog.addS2sLog(cfg.s2sEventName, s2sJson)
                    }
                }
                // The stored total is stored back as 0 after the event fires, so the next
                // impression starts a new cycle. Any amount above the threshold is not carried
                // over.
                Utils.removeKey(cfg.cacheKey)
                Utils.saveFirebaseTroasRevenueByKey(cfg.cacheKey, 0f)
            } else {
                Utils.saveFirebaseTroasRevenueByKey(cfg.cacheKey, accumulatedRevenue.toFloat())
            }
        }
    }

    /**
     * 注册 24 小时内的累计收益事件上报
     */
    @Throws(JSONException::class)
    fun reportTotalRevenue(revenue: Double) {
        reportRevenueWithTimeLimit(
            revenue,
            "revenue_24",
            24L,
            REVENUE_MAP
        )
    }

    /**
     * 阶段收益事件上报（注册 24 小时内）
     */
    @Throws(JSONException::class)
    fun reportStage24Revenue(revenue: Double) {
        reportRevenueWithTimeLimit(
            revenue,
            "revenue_stage_24",
            24L,
            REVENUE_MAP_4_STAGE_24
        )
    }

    /**
     * 阶段收益事件上报（注册 48 小时内）
     */
    @Throws(JSONException::class)
    fun reportStage48Revenue(revenue: Double) {
        reportRevenueWithTimeLimit(
            revenue,
            "revenue_stage_48",
            48L,
            REVENUE_MAP_4_STAGE_48
        )
    }

    /**
     * Example: validHours 24 gives 86,400,000 ms. A user registered 25 hours ago returns early,
     * and their total is not updated.
     */
    @Throws(JSONException::class)
    private fun reportRevenueWithTimeLimit(
        currentImpressionRevenue: Double,
        key: String,
        validHours: Long,
        paramsList: Map<Double, String>
    ) {
        // 测试用户的有效期放宽到两年（按小时计）
        val finalValidHours = if (Utils.isTestUser()) 365L * 2 * 24 else validHours
        val validRegTime = TimeUnit.HOURS.toMillis(finalValidHours)
        val regTime = Utils.getUserRegTime()
        if (System.currentTimeMillis() - regTime > validRegTime) {
            return
        }

        // Each key keeps its own running total, so the 24h total and the stage totals grow
        // separately from the same impressions.
        val totalRevenue = Utils.getUserTotalRevenueIn24(key) + currentImpressionRevenue

        // Every entry in the map is checked against the same total. Several thresholds can fire
        // from one impression.
        for ((price, eventName) in paramsList) {
            val params = price to eventName
            reportSingleEvent(params, totalRevenue)
        }

        // The total is saved after the events, so a JSONException thrown during reporting leaves
        // it unsaved.
        Utils.saveUserRevenue(key, totalRevenue)
    }

    @Throws(JSONException::class)
    private fun reportSingleEvent(revenueEvent: Pair<Double, String>, totalRevenue: Double) {
        // Test users get the same divide-by-10000 scaling as the TROAS thresholds.
        val threshold = if (Utils.isTestUser()) revenueEvent.first.toDouble() / 10000 else revenueEvent.first.toDouble()
        if (totalRevenue < threshold) return

        val eventName = revenueEvent.second
        val flagKey = "${eventName}_flag"
        // This check pairs with the flag saved at the end under the same key and value 2, so an
        // event already reported is skipped.
        if (Utils.checkEventFlag(flagKey, 2)) return

        // The same event name goes to several analytics channels. Only the BI and Firebase logs
        // carry the total.
        SdkManager.adjustLog(eventName, 0.0, "")
        SdkManager.facebookLog(eventName)
        val eventParams = JSONObject()
        try {
            eventParams.put("total", totalRevenue)
        } catch (e: Exception) {
            // ignore
        }
        SdkManager.biEventLog(eventName, eventParams)
        SdkManager.firebaseEventLog(eventName, eventParams.toString())
        Utils.savePayRevenueTotalFlag(flagKey, 2)
    }
}
