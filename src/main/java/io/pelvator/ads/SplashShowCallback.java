/*
 * Stands between a SplashAdWrapper's splash view and the caller's callback. The impression is
 * guarded by the owner's shared impressionSent flag, so only the first call on that owner reports
 * it and reaches the delegate. Clicks are not deduplicated: each one goes to handleAdClick and
 * then to the delegate. The close is guarded by this instance's own closed field.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

/**
 * The splash view's events on their way to the show callback: the impression is reported once, a
 * click goes through handleAdClick, the close (skip or countdown end) is tracked and passed on
 * once.
 */
public final class SplashShowCallback implements AdActionCallback {
    public final SplashAdWrapper owner;
    public final AdActionCallback delegate;
    /**
     * Per instance, and set on the first onAdClose.
     */
    public boolean closed;

    public SplashShowCallback(SplashAdWrapper owner, AdActionCallback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onAdShow() {
        try {
            PubLog.logMessage("SplashAdWrapper onEnter");
            if (delegate != null) {
                delegate.onAdShow();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /** The impression. */
    @Override
    public final void onAdImpression() {
        try {
            PubLog.logMessage("SplashAdWrapper onImpression");
            // A null flag means no impression is ever reported. compareAndSet lets only one caller
            // sharing the owner's flag win, even across threads.
            if (owner.impressionSent != null && owner.impressionSent.compareAndSet(false, true)) {
                owner.reportImpression();
                if (delegate != null) {
                    delegate.onAdImpression();
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /** A click on the ad, with its deep link and landing URL. */
    @Override
    public final void onAdClick(String deeplink, String ldpUrl) {
        try {
            PubLog.logMessage("SplashAdWrapper onAdClicked");
            // The owner handles each click before the delegate hears of it.
            owner.handleAdClick(deeplink, ldpUrl);
            if (delegate != null) {
                delegate.onAdClick(deeplink, ldpUrl);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdFail(String code, String msg) {
        try {
            if (delegate != null) {
                delegate.onAdFail(code, msg);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdClose() {
        try {
            if (closed) {
                return;
            }
            // Set before dispatching, so a close that the delegate or the close event triggers
            // again returns early.
            closed = true;
            // The close event is sent with the owner's video model before the delegate is told.
            AdxEventVideoAction.dispatchCloseEvent(owner.videoModel);
            PubLog.logMessage("SplashAdWrapper onAdClosed");
            if (delegate != null) {
                delegate.onAdClose();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
