package io.pelvator.ads.open.banner;

import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

/**
 * Implementations are called through BannerAdForwarder, which catches and reports anything they
 * throw.
 */
public interface PubBannerAdListener {

    /**
     * banner 加载成功时触发此回调
     *
     * @param bannerAdInfo
     */
    void onAdLoaded(PubAdInfo bannerAdInfo);

    /**
     * banner 加载失败时触发此回调
     *
     * @param adError
     */
    void onAdLoadFailed(PubAdError adError);

    /**
     * banner 点击时触发此回调
     */
    void onAdClicked();

    /**
     * banner 曝光时触发此回调
     */
    void onAdImpression();

    /**
     * banner 展示失败时触发此回调
     */
    void onAdShowFailed(PubAdError adError);

    /**
     * banner 关闭时触发此回调
     */
    void onAdClosed();
}
