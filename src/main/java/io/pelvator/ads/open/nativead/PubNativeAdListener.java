/*
 * Callbacks an app implements to learn of a native ad's load result and its impression, close,
 * click and show-failure events.
 */
package io.pelvator.ads.open.nativead;

import io.pelvator.ads.ex.NativeAdInfo;
import io.pelvator.ads.ex.PubAdError;

public interface PubNativeAdListener {

    void onAdLoaded(NativeAdInfo pubAdInfo);
    void onAdLoadFailed(PubAdError pubAdError);

    void onAdImpression();
    void onAdClosed();
    void onAdClicked();
    void onAdShowFailed(PubAdError pubAdError);

}
