/*
 * Callbacks an app implements to follow a rewarded video ad through loading, playback, reward,
 * click, close, and play or show errors.
 */
package io.pelvator.ads.open.reward;

import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public interface PubRewardAdListener {
    void onAdLoaded(PubAdInfo pubAdInfo);
    void onAdLoadFailed(PubAdError pubAdError);

    void onAdImpression();
    void onAdClosed();
    void onAdReward();
    void onAdVideoPlayEnd();
    void onAdVideoPlayStart();
    void onAdClicked();
    void onAdPlayError(PubAdError pubAdError);
    void onAdShowFailed(PubAdError pubAdError);
}
