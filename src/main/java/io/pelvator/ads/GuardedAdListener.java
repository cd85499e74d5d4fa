/*
 * Wraps an app's BannerEventListener and forwards each event to it when the delegate is set,
 * adding the owner's reporting on the way. Impressions are reported and forwarded once, a close
 * dispatches the owner's video close event first, and a click runs the owner's click handling
 * first. Every method catches Throwable, so an exception from the delegate or the owner is
 * reported and never reaches the caller.
 */
package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GuardedAdListener implements BannerEventListener {
    public final BannerEventListener delegate;
    public final InterstitialAdImpl owner;

    public GuardedAdListener(InterstitialAdImpl owner, BannerEventListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onEnter() {
        try {
            if (this.delegate != null) {
                this.delegate.onEnter();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onImpression() {
        try {
            AtomicBoolean impressionSent = owner.impressionSent;
            // The delegate hears onImpression only on the call that wins compareAndSet, so repeat
            // callbacks are dropped. A null flag drops the event entirely, with no report and no
            // forward.
            if (impressionSent != null && impressionSent.compareAndSet(false, true)) {
                owner.reportImpression();
                if (this.delegate != null) {
                    this.delegate.onImpression();
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onShowFailed(String type, String url) {
        try {
            if (this.delegate != null) {
                this.delegate.onShowFailed(type, url);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


    @Override
    public final void onClosed() {
        try {
            // The video close event is dispatched before the delegate hears onClosed.
            AdxEventVideoAction.dispatchCloseEvent(owner.videoModel);
            if (this.delegate != null) {
                this.delegate.onClosed();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClick(String deeplink, String ldpUrl) {
        try {
            // onClick is the reporting click path: trackers and the click action run before the
            // app is told. onShowFailed only forwards.
            owner.handleAdClick(deeplink, ldpUrl);
            if (this.delegate != null) {
                this.delegate.onClick(deeplink, ldpUrl);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
