/*
 * Sits between a BannerAdxAd and an optional downstream AdShowListener. Each callback first does
 * the owner's own work (click handling, impression reporting, close-event dispatch) and then
 * forwards the event. Impressions are guarded by the owner's shared AtomicBoolean, so the report
 * and the forwarded onImpression happen at most once per flag. Every callback sends its exceptions
 * to CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上报事件代理，防止多次上报展示
 */
public final class BannerAdxAdListener implements AdShowListener {

    public final AdShowListener delegate;
    public final BannerAdxAd owner;

    public BannerAdxAdListener(BannerAdxAd owner, AdListenerWrapper parent) {
        this.owner = owner;
        this.delegate = parent;
    }

    /**
     * 广告点击
     */
    @Override
    public final void onClick(String deeplink, String ldpUrl) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onBannerAdClicked");
            }
            // The owner handles the click before the delegate hears of it, and does so even when
            // no delegate is set.
            owner.handleAdClick(deeplink, ldpUrl);
            if (delegate != null) {
                delegate.onClick(deeplink, ldpUrl);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }



    @Override
    public final void onImpression() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onBannerImpression");
            }
            // Without a flag nothing is reported or forwarded, not even the first impression.
            if (owner.impressionSent == null) {
                return;
            }
            // Losing callers, including concurrent ones, skip both the report and the delegate
            // call.
            if (owner.impressionSent.compareAndSet(false, true)) {//只上报一次展示
                owner.reportImpression();
                if (delegate != null) {
                    delegate.onImpression();
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }



    @Override
    public final void onShown() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onEnter");
            }
            if (delegate != null) {
                delegate.onShown();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClose() {
        try {
            // The close event for the owner's video model goes out before the delegate is told.
            AdxEventVideoAction.dispatchCloseEvent(owner.videoModel);

            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onBannerAdClosed");
            }
            if (delegate != null) {
                delegate.onClose();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

}
