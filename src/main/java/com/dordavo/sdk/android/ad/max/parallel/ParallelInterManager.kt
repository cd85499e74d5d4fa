/*
 * Coordinates one or two interstitial listeners and decides which one shows an ad. init() always
 * creates the primary listener. It adds a secondary listener only when the second unit ID is
 * non-empty and the ad config's dual-bidding flag is true. Before init(), queries answer false or
 * 0.0, and show calls do nothing. Each show call picks the ready listener with the higher
 * lastEcpm. When both are ready, the absolute eCPM gap is divided by 1000 and passed to the chosen
 * listener.
 */
package com.dordavo.sdk.android.ad.max.parallel

import android.util.Log
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.DualBiddingStrategy
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

/**
 * Centralized singleton coordinator for parallel interstitial advertising.
 *
 * Manages both primary (appLovinInterADUnitID) and secondary (appLovinInterADUnitID2)
 * interstitial listeners. Compares eCPMs and selects the ad unit with higher revenue
 * for display and reporting.
 *
 * Dual-bidding controlled by [DualBiddingStrategy.enable] in the ad config.
 * When disabled or id2 empty, only the primary listener is initialized.
 */
object ParallelInterManager {

    private const val TAG = "MaxxSdk"

    /**
     * Set only by init(). Until then no interstitial is ready.
     */
    private lateinit var primaryListener: ParallelInterstitialAdListener
    /**
     * This stays null in single-unit mode, so every access to it is null-guarded.
     */
    private var secondaryListener: ParallelInterstitialAdListener? = null

    /** Whether two listeners are actively running in parallel. */
    private var adConcurrent = true

    /**
     * Returns false for a blank config, a missing strategy, a null enable flag, or any exception
     * while parsing.
     */
    private fun isDualBiddingEnabled(): Boolean {
        return try {
            val config = Utils.getAdConfig()
            if (StringUtils.isBlank(config)) return false
            val adConfig = JsonUtil.parseObject(config!!, AdConfig::class.java)
            adConfig.dualBiddingStrategy?.enable ?: false
        } catch (e: Exception) {
            Log.w(TAG, "ParallelInterManager: failed to read dualBiddingStrategy, defaulting to disabled", e)
            false
        }
    }

    /**
     * Must run before any other call here; calling it again replaces the primary listener.
     */
    fun init() {
        val id1 = SdkConfig.appLovinInterADUnitID()
        val id2 = SdkConfig.appLovinInterADUnitID2()

        primaryListener = ParallelInterstitialAdListener(id1)
        primaryListener.init()

        // The empty-ID check comes first, so the config is only parsed when a second ID exists.
        if (id2.isNotEmpty() && isDualBiddingEnabled()) {
            secondaryListener = ParallelInterstitialAdListener(id2)
            secondaryListener!!.init()
            SdkAndroidLog.i(TAG, "ParallelInterManager init: primary=$id1, secondary=$id2")
        } else {
            adConcurrent = false
            SdkAndroidLog.i(TAG, "ParallelInterManager init: primary=$id1, secondary=N/A " +
                    "(id_empty=${id2.isEmpty()}, dualBidding=${isDualBiddingEnabled()})")
        }
    }

    fun hasInterstitialAD(): Boolean {
        // Before init(), this returns false instead of throwing on the unset lateinit property.
        if (!::primaryListener.isInitialized) return false
        // Both listeners are queried before combining the results
        val primaryHasAd = primaryListener.hasAd()
        val secondaryHasAd = secondaryListener?.hasAd() ?: false
        return primaryHasAd || secondaryHasAd
    }

    fun getLastInterEcpm(): Double {
        if (!::primaryListener.isInitialized) return 0.0
        // A listener that is not ready counts as 0.0. For example, a ready primary at 2.5 and an
        // unready secondary at 4.0 gives 2.5, and no ready listener gives 0.0.
        val ecpm1 = if (primaryListener.isReady()) primaryListener.lastEcpm else 0.0
        val ecpm2 = if (secondaryListener?.isReady() == true) secondaryListener!!.lastEcpm else 0.0
        return maxOf(ecpm1, ecpm2)
    }

    private data class HighValueResult(
        val listener: ParallelInterstitialAdListener?,
        val primarySecondaryEcpmDiff: Double,
    )

    private fun selectHighValueListener(): HighValueResult {
        if (!::primaryListener.isInitialized) return HighValueResult(null, 0.0)
        val primaryReady = primaryListener.isReady()
        val secondaryReady = secondaryListener?.isReady() == true
        val ecpm1 = if (primaryReady) primaryListener.lastEcpm else 0.0
        val ecpm2 = if (secondaryReady) secondaryListener!!.lastEcpm else 0.0
        /**
         * The gap is only meaningful when both listeners are ready. For example, primary 3.0 and
         * secondary 5.0 give 2.0, and the secondary is chosen.
         */
        val primarySecondaryEcpmDiff = if (primaryReady && secondaryReady)
            kotlin.math.abs(ecpm1 - ecpm2) else 0.0
        val listener = if (primaryReady && secondaryReady) {
            // Because the comparison is strict, a tie keeps the primary listener.
            if (secondaryListener!!.lastEcpm > primaryListener.lastEcpm) secondaryListener else primaryListener
        } else if (primaryReady) primaryListener
        else if (secondaryReady) secondaryListener
        else null
        return HighValueResult(listener, primarySecondaryEcpmDiff)
    }

    fun showInterstitialAD(params: String) {
        val result = selectHighValueListener()
        val listener = result.listener
        if (listener == null) {
            SdkAndroidLog.i(TAG, "ParallelInterManager showInterstitialAD: no ad ready")
            return
        }
        // Params that do not parse as a JSON object are passed through unchanged, without the
        // ad_concurrent field.
        val annotated = try {
            val json = JSONObject(params)
            json.put("ad_concurrent", if (adConcurrent) 1 else 0)
            json.toString()
        } catch (_: Exception) { params }
        SdkAndroidLog.i(TAG, "ParallelInterManager showInterstitialAD: selected ecpm=${listener.lastEcpm}, primary_secondary_ecpm_diff=${result.primarySecondaryEcpmDiff}")
        // Since eCPM is per thousand impressions, dividing by 1000 gives a per-impression gap,
        // e.g. 2.0 becomes 0.002.
        listener.showAd(annotated, result.primarySecondaryEcpmDiff / 1000.0)
    }

    fun showInterstitialAsReward(params: String, interReplaceReport: InterReplaceRewardReport? = null) {
        val result = selectHighValueListener()
        val listener = result.listener
        if (listener == null) {
            SdkAndroidLog.i(TAG, "ParallelInterManager showInterstitialAsReward: no ad ready")
            return
        }
        val interInterRevenueDiff = result.primarySecondaryEcpmDiff / 1000.0
        SdkAndroidLog.i(TAG, "ParallelInterManager showInterstitialAsReward: selected ecpm=${listener.lastEcpm}, primary_secondary_ecpm_diff=${result.primarySecondaryEcpmDiff}, inter_inter_revenue_diff=$interInterRevenueDiff")
        // Unlike showInterstitialAD, these params are passed on without the ad_concurrent
        // annotation.
        listener.showAsReward(params, interReplaceReport, interInterRevenueDiff)
    }
}
