/*
 * Adapts RewardShowListener to AdSourceEventReporter: each callback forwards one-to-one to a
 * reporter method, and the bridge keeps no state of its own.
 */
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
    public void onShown() {
        reporter.onEnter();
    }

    @Override
    public void onClick(String deeplink, String ldpUrl) {
        // The deeplink and landing URL are dropped, so the reporter only learns that a click
        // happened.
        reporter.onAdClick();
    }

    @Override
    public void onClosed() {
        reporter.onAdClosed();
    }

    @Override
    public void onShowFailed(String errorCode, String errorMsg) {
        // The error code and message pass through unchanged as strings.
        reporter.onAdShowFailed(errorCode, errorMsg);
    }

    @Override
    public void onReward() {
        reporter.onAdReward();
    }

    @Override
    public void onImpression() {
        reporter.onAdImpression();
    }

    @Override
    public void onVideoStart() {
        reporter.onAdVideoPlayStart();
    }

    @Override
    public void onVideoEnd() {
        reporter.onAdVideoPlayEnd();
    }

    @Override
    public void onPlayError(String type, String message) {
        // The playback error type and message are passed on as given.
        reporter.onAdPlayError(type, message);
    }
}
