package com.dordavo.sdk.android.ad

import android.app.Activity
import com.dordavo.sdk.android.MaxxSdk
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.SignatureUtil
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.dordavo.sdk.android.core.init.SdkInitManager
import com.dordavo.sdk.android.core.net.NetManager
import com.unity3d.player.UnityPlayerActivity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** The game's side of the bridge and what the stand-ins print, for the ad tests. */
object AdTestSupport {
    /** Each strategy's adconfig, as the backend's login reply gives it. */
    const val DEFAULT = """{"reward":{"toggle":false},"inter":{"toggle":false},"dual_bidding_strategy":{"enable":false}}"""
    const val PIPELINE = """{"reward":{"toggle":true,"adUnits":[{"adUnitId":"reward-high","ecpm":5.0}]},""" +
        """"inter":{"toggle":true,"adUnits":[{"adUnitId":"inter-high","ecpm":5.0}]},""" +
        """"dual_bidding_strategy":{"enable":true,"prefer_pipeline":true,"min_ram_gb":0,"reg_time_limit":0}}"""
    const val MULTI = """{"reward":{"toggle":true,"adUnits":[{"adUnitId":"reward-high","ecpm":5.0}]},""" +
        """"inter":{"toggle":true,"adUnits":[{"adUnitId":"inter-high","ecpm":5.0}]},""" +
        """"dual_bidding_strategy":{"enable":false,"reg_time_limit":0}}"""
    const val PARALLEL = """{"dual_bidding_strategy":{"enable":true,"min_ram_gb":0}}"""

    fun call(method: String, params: String = "{}"): JSONObject {
        val timestamp = System.currentTimeMillis()
        val nonce = UUID.randomUUID().toString()
        val call = JSONObject().put("method", method).put("timestamp", timestamp).put("nonce", nonce)
            .put("signature", SignatureUtil.generateSignature(method, params, timestamp, nonce)).put("params", params)
        return JSONObject(MaxxSdk.nativeCall(call.toString()))
    }

    /** As after a login whose reply held this adconfig. */
    fun loggedIn(adConfig: String) {
        NetManager::class.java.getDeclaredField("token").apply { isAccessible = true }.set(null, "test-token")
        SdkConfig.adConfig = JSONObject(adConfig)
    }

    /** Launches the game's activity and starts the strategy the adconfig picks; returns once its first ads are ready. */
    fun startAds(adConfig: String): Activity {
        loggedIn(adConfig)
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        runBlocking { AdStrategyManager.initializeStrategy(activity) }
        check(await { SdkInitManager.isActivityInitialized() && AdStrategyManager.hasRewardAd() && AdStrategyManager.hasInterstitialAd() }) { "no ads loaded" }
        return activity
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 10 s). */
    fun await(condition: () -> Boolean): Boolean {
        for (i in 0 until 200) {
            if (condition()) return true
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return condition()
    }

    /** Captures stdout while a test runs. */
    class Output : AutoCloseable {
        private val original = System.out
        private val bytes = ByteArrayOutputStream()

        init {
            System.setOut(PrintStream(bytes, true))
        }

        @Synchronized
        fun text(): String = bytes.toString()

        /** The game callbacks (UnitySendMessage) in order, but for the SDK's own login tries, which come at any time. */
        fun callbacks(): List<String> =
            text().lines().filter { it.startsWith("UnitySendMessage SdkCallback.") }
                .map { it.removePrefix("UnitySendMessage SdkCallback.").substringBefore(' ') }.filter { it != "onLogin" }

        override fun close() {
            System.setOut(original)
        }
    }
}
