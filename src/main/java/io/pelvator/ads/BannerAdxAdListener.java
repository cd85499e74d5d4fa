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
    public final void onError(String par1, String par2) {
        // The owner handles the event before the delegate is told. The delegate may be null.
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onBannerAdClicked");
            }
            owner.handleAdClick(par1, par2);
            if (delegate != null) {
                delegate.onError(par1, par2);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }



    @Override
    public final void onShow() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onBannerImpression");
            }
            // With no impressionSent flag, neither the report nor the delegate callback happens.
            if (owner.impressionSent == null) {
                return;
            }
            // Only the first call that flips the flag reports and forwards. Later calls do
            // nothing.
            if (owner.impressionSent.compareAndSet(false, true)) {//只上报一次展示
                owner.reportImpression();
                if (delegate != null) {
                    delegate.onShow();
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }



    @Override
    public final void onClick() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "BannerAdxAd onEnter");
            }
            if (delegate != null) {
                delegate.onClick();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClose() {
        try {
            // The close event is dispatched before the delegate hears about the close.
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
