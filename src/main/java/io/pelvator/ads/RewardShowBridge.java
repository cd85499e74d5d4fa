package io.pelvator.ads;

/**
 * Hands a rewarded video's events (RewardShowListener) to the source's event reporter.
 */
public final class RewardShowBridge implements RewardShowListener {
    public final AdSourceEventReporter reporter;

    public RewardShowBridge(AdSourceEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onLoaded() {
        reporter.onEnter();
    }

    @Override
    public void onTrackEvent(String adType, String adId) {
        reporter.onAdClick();
    }

    @Override
    public void onShow() {
        reporter.onAdClosed();
    }

    @Override
    public void onError(String adPosId, String errorMsg) {
        reporter.onAdShowFailed(adPosId, errorMsg);
    }

    @Override
    public void onComplete() {
        reporter.onAdReward();
    }

    @Override
    public void onClose() {
        reporter.onAdImpression();
    }

    @Override
    public void onClick() {
        reporter.onAdVideoPlayStart();
    }

    @Override
    public void onDismiss() {
        reporter.onAdVideoPlayEnd();
    }

    @Override
    public void onEvent(String type, String message) {
        reporter.onAdPlayError(type, message);
    }
}
