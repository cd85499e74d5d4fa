/*
 * Native-express ADX ad. Loading and showing both go through the base renderView. attachView
 * builds a CustomNativeView, marks the ad active and reports the load to the AdLoadListener
 * callback. onAdResult later hooks a CustomNativeShowListener onto that view so show events reach
 * the given response. destroy tears down the base state and the view, while startPlay renders
 * nothing and reports an ADX response-type error instead.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

public final class NativeAdImpl extends CustomBaseLoadManager implements AdResultListener {
    /**
     * Holds the AdResponse passed to onAdResult; showError reports clicks through it.
     */
    public AdStateListener nativeListener = null;
    public CustomNativeView nativeAd;

    public NativeAdImpl() {
    }

    @Override
    public final void startLoad() {
        renderView();
    }

    @Override
    public final void startPlay() {
        try {
            AdFailCallback adFailCallback = this.loadCallback;
            if (adFailCallback != null) {
                // A play request on this ad counts as a load failure and is reported as
                // ADX_RESP_TYPE_ERROR through the same path as other load errors.
                AdBaseError adBaseError = AdBaseError.ADX_RESP_TYPE_ERROR;
                ((AdLoadListener) adFailCallback).onAdLoadError(adBaseError.errorCode, adBaseError.errorMessage);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void startShow() {
        renderView();
    }

    @Override
    public final void destroy() {
        try {
            super.destroyActivity();
            onDestroy();
            CustomNativeView customNativeView = this.nativeAd;
            if (customNativeView != null) {
                // prepareView is called on the view before the reference is dropped, and
                // getRenderView returns null afterwards.
                customNativeView.prepareView();
                this.nativeAd = null;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final double getEcpm() {
        return this.price;
    }

    @Override
    public final View getRenderView() {
        return this.nativeAd;
    }

    @Override
    public final NativeAdData getNativeData() {
        return null;
    }

    @Override
    public final boolean isNativeExpress() {
        return true;
    }

    @Override
    public final boolean isReady() {
        return this.isActive;
    }

    @Override
    public final ConfigItem getAdInfo() {
        return this.sessionRecord;
    }

    @Override
    public final void showError(String str) {
        try {
            AdStateListener adStateListener = this.nativeListener;
            if (adStateListener != null) {
                // The string is passed as the landing URL with an empty deeplink, so the call
                // reaches the listener as a click.
                adStateListener.onAdClick("", str);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void attachView(View view) {
        try {
            CustomNativeView customNativeView = new CustomNativeView(getPubContext());
            this.nativeAd = customNativeView;
            customNativeView.initView(this.platData, view, this.adxResponse);
            // Active only once initView returns, matching isReady; if view setup fails, both this
            // flag and the load callback are skipped.
            this.isActive = true;
            AdFailCallback adFailCallback = this.loadCallback;
            if (adFailCallback != null) {
                ((AdLoadListener) adFailCallback).onAdLoaded(this);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdResult(AdResponse adResponse) {
        try {
            CustomNativeView customNativeView = this.nativeAd;
            if (customNativeView != null) {
                // Set only when a view exists, so an onAdResult before attachView leaves both
                // nativeListener and the view's listener unset.
                this.nativeListener = adResponse;
                customNativeView.setCustomNativeShowListener(new CustomNativeShowListener(this, adResponse));
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
