/*
 * Listener installed on a BannerAdSource that relays banner events to the PubBannerAdListener
 * currently held by the PubBannerAd. Each callback reads bannerAd.bannerAdListener when the event
 * arrives, so a listener set after loadAd still gets events. A null listener drops them. A
 * successful load also places the ad's render view inside the banner, and a close empties it.
 * Exceptions from the listener or from the view work go to CrashHandler.reportException, not back
 * to the ad source.
 */
package io.pelvator.ads.open.banner;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.BannerAdInfo;
import io.pelvator.ads.EcpmWrapper;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public final class BannerAdForwarder implements PubBannerAdListener {
    public final PubBannerAd bannerAd;

    public BannerAdForwarder(PubBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void onAdClicked() {
        try {
            PubBannerAdListener listener = bannerAd.bannerAdListener;
            if (listener != null) {
                listener.onAdClicked();
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdImpression() {
        try {
            PubBannerAdListener listener = bannerAd.bannerAdListener;
            if (listener != null) {
                listener.onAdImpression();
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdLoadFailed(PubAdError adError) {
        try {
            PubBannerAdListener listener = bannerAd.bannerAdListener;
            if (listener != null) {
                listener.onAdLoadFailed(adError);
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdLoaded(PubAdInfo adInfo) {
        try {
            // Only an EcpmWrapper result is handled; any other PubAdInfo, including null, reaches
            // no listener.
            if(adInfo instanceof EcpmWrapper) {
                EcpmWrapper bannerAdInfo = (EcpmWrapper) adInfo;
                NativeAdResult nativeAdResult = bannerAdInfo.delegate;
                View renderView = null;
                // delegate may be null. In that case no view is attached, but the listener is
                // still notified.
                if (null != nativeAdResult) {
                    renderView = nativeAdResult.getRenderView();
                }
                if(PubLog.debugEnabled) {
                    PubLog.e("BannerAd onAdLoaded (null != renderView)="+(null != renderView));
                }
                if (null != renderView) {
                    // The view fills the banner and is centered. Existing children are removed
                    // first, so views from an earlier load do not stack.
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    bannerAd.removeAllViews();
                    renderView.setLayoutParams(params);
                    bannerAd.addView(renderView);
                }


                // Notified after the view is attached, so the listener sees a populated banner. It
                // receives the original adInfo, not the delegate.
                PubBannerAdListener listener = bannerAd.bannerAdListener;
                if (listener != null) {
                    listener.onAdLoaded(adInfo);
                }
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdShowFailed(PubAdError adError) {
        try {
            PubBannerAdListener listener = bannerAd.bannerAdListener;
            if (listener != null) {
                listener.onAdShowFailed(adError);
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            PubBannerAdListener listener = bannerAd.bannerAdListener;
            if (listener != null) {
                listener.onAdClosed();
            }

            // Views are cleared after the listener runs, and the clear is skipped if the listener
            // throws.
            bannerAd.removeAllViews();
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
