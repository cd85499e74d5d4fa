/*
 * Wraps a self-rendered splash ad in the CustomBaseLoadManager flow. Load, show and play all call
 * renderView. attachView then builds a SplashAdView from the platform data and ad response, marks
 * the wrapper active and reports it loaded. showSplash needs that active state, installs the show
 * listener and activity, and posts AdViewAttachTask to place the ad in the container. Bid outcomes
 * go to reportBidWin or reportBidLoss.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashAdWrapper extends CustomBaseLoadManager implements AdSourceLoader {
    @Override
    public void startLoad() {
        try {
            renderView();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void startShow() {
        try {
            renderView();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void startPlay() {
        try {
            renderView();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void showError(String message) {
        try {
            AdActionCallback callback = splashCallback;
            if (callback != null) {
                callback.onAdClick("", message);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public SplashAdView splashAd;
    public AdActionCallback splashCallback;

    @Override
    public void attachView(View view) {
        try {
            splashAd = new SplashAdView(getPubContext());
            splashAd.bind(platData, view, adxResponse);
            // isActive is what isReady returns and what showSplash requires. It is set only after
            // bind returns, so a failed bind leaves the ad not ready.
            isActive = true;
            // The stored load callback is cast to AdLoadListener; if the cast fails, the exception
            // is caught below and the load is never reported.
            if (loadCallback != null) {
                ((AdLoadListener) loadCallback).onAdLoaded(this);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public View getRenderView() {
        return null;
    }

    @Override
    public NativeAdData getNativeData() {
        return null;
    }

    public final void showSplash(Activity activity, final ViewGroup adSpaceView, AdActionCallback callback) {
        try {
            // Checks run in order: a null container gives VIEWGROUP_NULL, a null, finishing or
            // destroyed activity gives CONTEXT_NULL, and an ad that is not attached gives
            // AD_NOT_READY. Each failure is silent when callback is null.
            if (adSpaceView == null) {
                if (callback == null) return;
                callback.onAdFail(AdBaseError.VIEWGROUP_NULL.errorCode, AdBaseError.VIEWGROUP_NULL.errorMessage);
                return;
            }
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (splashAd != null && isActive) {
                    // A null flag also blocks showing, and just as silently as a repeat call.
                    AtomicBoolean flag = renderedFlag;
                    // Only the first show attempt proceeds; later attempts return silently
                    if (flag != null && flag.compareAndSet(false, true)) {
                        this.splashCallback = callback;
                        splashAd.setCustomSplashShowListener(new SplashShowCallback(this, callback));
                        splashAd.setShowSplashActivity(activity);
                        MainThreadPoster.post(new AdViewAttachTask(this, adSpaceView));
                    }
                    return;
                }
                if (callback == null) return;
                callback.onAdFail(AdBaseError.AD_NOT_READY.errorCode, AdBaseError.AD_NOT_READY.errorMessage);
            } else {
                if (callback == null) return;
                callback.onAdFail(AdBaseError.CONTEXT_NULL.errorCode, AdBaseError.CONTEXT_NULL.errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public boolean isReady() {
        return isActive;
    }

    @Override
    public void destroy() {
        try {
            // Base cleanup runs first. The view is then released and cleared, so a later
            // showSplash finds splashAd null and reports AD_NOT_READY.
            onDestroy();
            destroyActivity();
            if (splashAd != null) {
                splashAd.release();
                splashAd = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onWon() {
        reportBidWin();
    }

    @Override
    public void onLost() {
        reportBidLoss();
    }

    @Override
    public double getEcpm() {
        return price;
    }

    @Override
    public ConfigItem getAdInfo() {
        return sessionRecord;
    }
}
