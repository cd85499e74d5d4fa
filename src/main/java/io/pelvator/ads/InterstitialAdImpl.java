/*
 * Full-screen ad source built on CustomBaseLoadManager. attachView wraps the rendered content in a
 * CustomInterstitialView, reads the skip settings from platData and reports the ad as loaded.
 * After that, show launches CustomInterstitialActivity with that view. Readiness is the inherited
 * isActive flag, and show launches only when it can flip the inherited renderedFlag from false to
 * true. destroy releases the view and posts its cleanup tasks to the main thread.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import io.pelvator.ads.api.interstitial.CustomInterstitialActivity;
import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialAdImpl extends CustomBaseLoadManager implements AdSourceLoader {
    /**
     * Set only by show, and read by showError.
     */
    public BannerEventListener listener;
    /**
     * Copied from platData.isFull in attachView, where a null value counts as false.
     */
    public boolean skipEnabled;
    /**
     * Copied from platData.screenType in attachView and passed to
     * CustomInterstitialActivity.launch.
     */
    public int skipDelay;
    public CustomInterstitialView adView2;

    @Override
    public View getRenderView() {
        // No render view or native data is exposed; the content lives in adView2.
        return null;
    }

    @Override
    public NativeAdData getNativeData() {
        return null;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    @Override
    public double getEcpm() {
        return price;
    }

    @Override
    public boolean isReady() {
        // Becomes true in attachView once adView2 has been built.
        return isActive;
    }

    @Override
    public ConfigItem getAdInfo() {
        return sessionRecord;
    }

    @Override
    public void startLoad() {
        try {
            // Nothing is fetched here. Whenever a load callback is set, ADX_RESP_TYPE_ERROR is
            // reported straight away. The callback must be an AdLoadListener, or the cast fails
            // and is only reported.
            if (loadCallback != null) {
                AdFailCallback callback = loadCallback;
                AdBaseError error = AdBaseError.ADX_RESP_TYPE_ERROR;
                String errorCode = error.errorCode;
                String errorMessage = error.errorMessage;
                ((AdLoadListener) callback).onAdLoadError(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void startShow() {
        try {
            // startShow and startPlay both render through the base class.
            super.renderView();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void startPlay() {
        try {
            super.renderView();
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
    public void destroy() {
        try {
            // Each teardown step has its own try block so a failure in one still lets the later
            // ones run. For example, if view.release() throws, removeAllViews still runs and
            // adView2 is still cleared.
            super.destroyActivity();
            this.onDestroy();
            CustomInterstitialView view = this.adView2;
            if (view != null) {
                try {
                    try {
                        view.release();
                        try {
                            // The shared AdManagerHolder listener is cleared before the view's
                            // cleanup tasks are posted to the main thread.
                            AdManagerHolder.getInstance().setListener(null);
                            MainThreadPoster.post(new TaskRunnable(view));
                        } catch (Throwable e) {
                            CrashHandler.reportException(e);
                        }
                        MainThreadPoster.post(new ViewCleanupTask(view));
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                    view.removeAllViews();
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                this.adView2 = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public void attachView(View contentView) {
        try {
            this.adView2 = new CustomInterstitialView(this.getPubContext());
            // The content is stretched to match the parent before initView places it in the
            // interstitial view.
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(layoutParams2);
            this.adView2.initView(this.platData, contentView, this.adxResponse);
            if (this.platData != null) {
                // Boolean.TRUE.equals stops a null isFull from throwing; it simply gives false.
                this.skipEnabled = Boolean.TRUE.equals(this.platData.isFull);
                this.skipDelay = this.platData.screenType;
            }

            // isActive is set before onAdLoaded, so a show() called from inside the callback
            // sees the ad as ready.
            this.isActive = true;
            if (this.loadCallback != null) {
                ((AdLoadListener) this.loadCallback).onAdLoaded(this);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public void show(Activity activity, BannerEventListener listener) {
        try {
            // An activity that is null, finishing or destroyed fails with CONTEXT_NULL. An ad
            // without a view, or not yet active, fails with AD_NOT_READY.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (this.adView2 != null && this.isActive) {
                    AtomicBoolean flag = this.renderedFlag;
                    // The compare-and-set lets only the first show launch the activity. Later
                    // calls, or a null renderedFlag, return without any callback.
                    if (flag != null && flag.compareAndSet(false, true)) {
                        this.listener = listener;
                        // The caller's listener is wrapped in GuardedAdListener for the activity,
                        // while the raw listener is kept for showError.
                        CustomInterstitialActivity.launch(activity, this.adView2, this.skipEnabled, this.skipDelay, new GuardedAdListener(this, listener));
                    }
                } else if (listener != null) {
                    AdBaseError error = AdBaseError.AD_NOT_READY;
                    String errorCode = error.errorCode;
                    String errorMessage = error.errorMessage;
                    listener.onShowFailed(errorCode, errorMessage);
                }
            } else if (listener != null) {
                AdBaseError error = AdBaseError.CONTEXT_NULL;
                String errorCode = error.errorCode;
                String errorMessage = error.errorMessage;
                listener.onShowFailed(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public void showError(String error) {
        try {
            if (this.listener != null) {
                // The error text goes in the second argument of onClick, with an empty first
                // argument. Before show has stored a listener, nothing is reported.
                this.listener.onClick("", error);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
