/*
 * Callbacks for one ad source's load and show lifecycle. Reward, play start, play end and play
 * error default to no-ops, so implementers override only those. Load, click, failure, show
 * failure, close and impression must be implemented.
 */
package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdError;

public interface AdLoadSourceListener {

    void onAdLoadSource(NativeAdResult adData);

    void onAdLoadSourceClick();

    default void onAdLoadSourceReward() {
    }

    default void onAdLoadSourceVideoPlayEnd() {
    }

    default void onAdLoadSourceVideoPlayStart() {
    }

    default void onAdLoadSourcePlayError(PubAdError error) {
    }

    void onAdLoadSourceFail(PubAdError error);

    void onAdLoadSourceShowFailed(PubAdError error);

    void onAdLoadSourceClosed();

    void onAdLoadSourceImpression();
}
