/*
 * Callbacks a publisher implements to learn a splash ad's load result, show failure, impression,
 * click and close.
 */
package io.pelvator.ads.open.splash;

import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public interface PubSplashAdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAdLoadFailed(PubAdError pubAdError);

    void onAdLoaded(PubAdInfo pubAdInfo);

    void onAdShowFailed(PubAdError pubAdError);
}
