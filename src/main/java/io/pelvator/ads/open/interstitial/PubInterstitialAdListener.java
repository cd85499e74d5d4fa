/*
 * Callback contract an app implements to learn of one interstitial's load result, display, click,
 * close and show failure; PubInterstitialAd delivers these through InterstitialListenerBridge.
 */
package io.pelvator.ads.open.interstitial;

import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public interface PubInterstitialAdListener {

    /**
     * 广告位加载成功回调
     */
    void onAdLoaded(PubAdInfo adInfo);

    /**
     * 广告位加载失败回调
     */
    void onAdLoadFailed(PubAdError adError);

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告被关闭的时候回调
     */
    void onAdClosed();

    /**
     * 广告展示成功回调
     */
    void onAdImpression();

    /**
     * 渲染失败回调
     *
     * @param adError 错误码
     */
    void onAdShowFailed(PubAdError adError);

}
