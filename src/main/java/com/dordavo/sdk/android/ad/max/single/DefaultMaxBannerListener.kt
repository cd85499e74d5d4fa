/*
 * Manages one AppLovin MAX anchored adaptive banner shared across the app: it builds the view,
 * attaches it to the current activity's decor view and handles its ad-view callbacks. showBannerAD
 * saves the JSON placement params, creates the view on first use and starts a load. Load and
 * display callbacks log an ad event, forward it to DefaultSdkListener and schedule reloads. The
 * methods share the view, a loading flag that stops overlapping loadAd calls, and a retry counter
 * that sets the backoff delay.
 */
package com.dordavo.sdk.android.ad.max.single

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.single.revenue.BannerRevenueListener
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

object DefaultMaxBannerListener : MaxAdViewAdListener {
    /**
     * Set once in init from config. If it is empty, tryToPrepareBannerAd returns early, so no view
     * is built and no load is made.
     */
    private var adUnitId = ""
    /**
     * Set just before loadAd and cleared by onAdLoaded, onAdLoadFailed or onAdDisplayFailed. It
     * stops a second request while one is in flight.
     */
    private var maxBannerAdLoading = false
    /**
     * Number of load failures since the last success. onAdLoaded resets it to zero.
     */
    private var bannerRetryAttempt = 0
    /**
     * JSON string that may hold isTop, topMargin and bottomMargin. It is also attached to every
     * logged event. Layout reads it only when the view is first built, so later values do not move
     * an existing banner.
     */
    private var bannerShowParams: String? = null

    @SuppressLint("StaticFieldLeak")
    internal var bannerAdView: MaxAdView? = null

    init {
        adUnitId = SdkConfig.appLovinBannerADUnitID()
    }

    /**
     * The wait runs in a coroutine on the main scope, so the caller is not blocked before the
     * retry.
     */
    private fun loadAdDelay(miles: Long) {
        GlobalRef.mainScope.launch {
            delay(miles)
            tryToLoadBannerAd()
        }
    }

    /**
     * Does nothing until a view exists or while a load is pending. Otherwise it logs a "request"
     * event, gated by the banner_request toggle, and then loads.
     */
    internal fun tryToLoadBannerAd() {
        if (bannerAdView != null && !maxBannerAdLoading) {
            val adTrackEnabled =
                SdkConfig.networkAdToggle("banner_request") == 1
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "request",
                    bannerShowParams.orEmpty(),
                    MaxAdFormat.BANNER,
                    reportTd = adTrackEnabled,
                    mediationId = adUnitId
                )
            )
            maxBannerAdLoading = true
            bannerAdView?.loadAd()
        }
    }

    internal fun tryToPrepareBannerAd() {
        // With no ad unit id, bannerAdView stays null and every later load call does nothing.
        if (adUnitId.isEmpty()) {
            return
        }
        // Only one view is ever created. Repeat calls keep the first layout.
        if (bannerAdView != null)
            return
        val maxAdViewConfig = MaxAdViewConfiguration.builder()
            .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            .build()
        bannerAdView = MaxAdView(
            adUnitId,
            maxAdViewConfig
        )

        // Stretch to the width of the screen
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT

        val appInst = GlobalRef.appInst
        // Uses the SDK's adaptive banner height for the app context, converted from dp to pixels,
        // so the container matches the anchored ad size.
        val maxColumnViewHeightDp =
            MaxAdFormat.BANNER.getAdaptiveSize(appInst).height
        val maxColumnViewHeight =
            AppLovinSdkUtils.dpToPx(appInst, maxColumnViewHeightDp)

        val endMargin = 40
        val startMargin = 40
        val isTop: Int
        val topMargin: Int
        val bottomMargin: Int
        // The JSONObject constructor, getBoolean and getInt throw JSONException on malformed or
        // mistyped input, and this method does not catch it.
        if (StringUtils.isNotBlank(bannerShowParams)) {
            val bannerShowParamsJsonObject = JSONObject(bannerShowParams!!)
            isTop =
                if (bannerShowParamsJsonObject.has("isTop") && bannerShowParamsJsonObject.getBoolean(
                        "isTop"
                    )
                ) Gravity.TOP else Gravity.BOTTOM
            // A margin is used only if it is positive. Zero, a negative value or a missing key
            // falls back to 40 px, so {"isTop":true,"topMargin":0} gives TOP with a 40 px margin.
            topMargin =
                if (bannerShowParamsJsonObject.has("topMargin") && bannerShowParamsJsonObject.getInt(
                        "topMargin"
                    ) > 0
                ) bannerShowParamsJsonObject.getInt("topMargin") else startMargin
            bottomMargin =
                if (bannerShowParamsJsonObject.has("bottomMargin") && bannerShowParamsJsonObject.getInt(
                        "bottomMargin"
                    ) > 0
                ) bannerShowParamsJsonObject.getInt("bottomMargin") else endMargin
        } else {
            isTop = Gravity.BOTTOM
            topMargin = startMargin
            bottomMargin = endMargin
        }
        val viewLayoutParams = FrameLayout.LayoutParams(
            width,
            maxColumnViewHeight,
            isTop
        )
        // Only the margin on the anchored edge is applied. The other edge's value is ignored.
        if (isTop == Gravity.TOP) {
            viewLayoutParams.topMargin = topMargin
        } else {
            viewLayoutParams.bottomMargin = bottomMargin
        }
        bannerAdView?.layoutParams = viewLayoutParams


        bannerAdView?.setBackgroundColor(Color.TRANSPARENT)

        bannerAdView?.setListener(this)

        bannerAdView?.setRevenueListener(BannerRevenueListener)


        // baseActivity must be set at this point, or the !! throws.
        val activity: Activity = GlobalRef.baseActivity!!
        val rootView: ViewGroup = activity.window.decorView as ViewGroup

        rootView.addView(bannerAdView)
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "banner click")
        val adTrackEnabled =
            SdkConfig.networkAdToggle("banner_click") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "click",
                bannerShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = adTrackEnabled,
                mediationId = adUnitId
            )
        )
        DefaultSdkListener.onBannerAdClick()
    }

    override fun onAdCollapsed(maxAd: MaxAd) {

    }

    /**
     * Logs a "request" event, clears the loading flag and retries after a fixed 300 ms. The retry
     * counter is not increased, so display failures do not lengthen the backoff.
     */
    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        SdkAndroidLog.i(
            "MaxxSdk",
            "banner display failed code is ${error.code} msg ${error.message}"
        )
        val adTrackEnabled =
            SdkConfig.networkAdToggle("banner_request") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request",
                bannerShowParams.orEmpty(),
                MaxAdFormat.BANNER,
                reportTd = adTrackEnabled,
                mediationId = adUnitId
            )
        )
        maxBannerAdLoading = false
        loadAdDelay(300)
        DefaultSdkListener.onBannerAdShowFailed()
    }

    /**
     * The "impression" event carries the served MaxAd, so ad details go with the log.
     */
    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "banner displayed")

        val adTrackEnabled =
            SdkConfig.networkAdToggle("banner_impression") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "impression",
                bannerShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = adTrackEnabled,
                mediationId = adUnitId
            )
        )
        DefaultSdkListener.onBannerAdShow()
    }

    override fun onAdExpanded(maxAd: MaxAd) {

    }

    /**
     * Logs a "close" event gated by the banner_close toggle, then notifies DefaultSdkListener.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "banner hidden")

        val adTrackEnabled =
            SdkConfig.networkAdToggle("banner_close") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "close",
                bannerShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = adTrackEnabled,
                mediationId = adUnitId
            )
        )
        tryToPrepareBannerAd()
        DefaultSdkListener.onBannerAdClose()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "banner load failed code is ${error.code} msg ${error.message}")
        // Backoff is 2^min(6, attempts) seconds. The first failure waits 2 s, the second 4 s, and
        // the sixth and later ones 64 s.
        bannerRetryAttempt++
        maxBannerAdLoading = false
        // Exponential backoff, capped at 2^6 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, bannerRetryAttempt).toDouble()).toLong())
        loadAdDelay(delayMillis)
        DefaultSdkListener.onBannerLoadFailed()
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "banner loaded")
        val adTrackEnabled =
            SdkConfig.networkAdToggle("banner_loaded") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "loaded",
                bannerShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = adTrackEnabled,
                mediationId = adUnitId
            )
        )
        // Clears the counter, so the next failure starts again at 2 s.
        bannerRetryAttempt = 0
        maxBannerAdLoading = false
        val obj = JSONObject()
        // maxAd.revenue is reported as ecpm. A JSON error is caught and ignored, so onBannerLoaded
        // still fires.
        try {
            obj.put("adType", "banner")
            obj.put("ecpm", maxAd.revenue)
            DefaultSdkListener.onEcpmCallback(obj.toString())
        } catch (e: Exception) {

        }
        DefaultSdkListener.onBannerLoaded()
    }

    fun getBannerShowParams(): String? {
        return bannerShowParams
    }

    fun setBannerShowParams(bannerShowParams: String?) {
        this.bannerShowParams = bannerShowParams
    }

    fun getAdUnitId(): String {
        return adUnitId
    }

    /**
     * Runs on the main scope because it touches the view. It stops refresh and makes the view
     * invisible, but the view stays attached and the loading flag is unchanged.
     */
    fun hideBannerAD() {
        GlobalRef.mainScope.launch {
            SdkAndroidLog.i("MaxxSdk", "start hide banner ${bannerAdView == null}")
            if (bannerAdView != null) {
                bannerAdView?.stopAutoRefresh()
                bannerAdView?.visibility = View.INVISIBLE
            }
            SdkAndroidLog.i("MaxxSdk", "end hide banner")
        }
    }


    /**
     * The first call builds and loads the view. Later calls only store new params, which affect
     * event logs but not layout, then restart auto refresh and make the view visible.
     */
    fun showBannerAD(params: String) {
        GlobalRef.mainScope.launch {
            SdkAndroidLog.i("MaxxSdk", "start show banner params $params")
            setBannerShowParams(params)
            if (bannerAdView == null) {
                tryToPrepareBannerAd()
                tryToLoadBannerAd()
            }
            // Checked again because tryToPrepareBannerAd leaves the view null when the ad unit id
            // is empty.
            if (bannerAdView != null) {
                bannerAdView?.startAutoRefresh()
                bannerAdView?.visibility = View.VISIBLE
            }
            SdkAndroidLog.i("MaxxSdk", "end show banner")
        }
    }
}
