/*
 * Ties a self-rendered native ad to the load manager's life cycle. Load and show both go to
 * renderView, and HTML playback fails with a type error. attachView wraps the view in a
 * NativeAdContainer, builds nativeData and marks the ad ready. onAdResult then gives nativeData a
 * CallbackWrapper for show events, and destroy tears down the activity, the base state and
 * nativeData, in that order.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A self-rendered native ad: the host lays out its data (title, texts, icon, media view) and
 * registers the views to click. Its events pass through CallbackWrapper.
 */
public final class OwnerAd extends CustomBaseLoadManager implements AdResultListener {
    public final AtomicBoolean closeFlag = new AtomicBoolean(false);
    public NativeAdDataImpl nativeData;

    @Override
    public final void startLoad() {
        renderView();
    }

    @Override
    public final void startShow() {
        renderView();
    }

    @Override
    public final void startPlay() {
        try {
            // HTML creatives are not drawn by a self-rendered ad.
            if (loadCallback != null) {
                loadCallback.onAdLoadError(AdBaseError.ADX_RESP_TYPE_ERROR.errorCode, AdBaseError.ADX_RESP_TYPE_ERROR.errorMessage);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void attachView(View view) {
        try {
            // If bindAd or the data build throws, isActive stays false and loadCallback never
            // hears onAdLoaded.
            NativeAdContainer container = new NativeAdContainer(getPubContext());
            container.bindAd(platData, view, adxResponse);
            nativeData = new NativeAdDataImpl(container, adxResponse);
            // isReady reports this flag, so the ad counts as ready only once the container and
            // data exist.
            isActive = true;
            if (loadCallback != null) {
                loadCallback.onAdLoaded(this);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdResult(AdResponse response) {
        // A result that arrives before attachView is dropped, because no nativeData exists yet to
        // carry the wrapper.
        if (nativeData != null) {
            nativeData.showListener = new CallbackWrapper(this, response);
        }
    }

    /** The ad was seen: its impression is reported (CallbackWrapper lets this through once). */
    public final void handleClose() {
        reportImpression();
    }

    public final void handleEvent(String type, String url) {
        handleAdClick(type, url);
    }

    @Override
    public final void showError(String error) {
        if (nativeData != null && nativeData.showListener != null) {
            // The error text travels in the landing URL argument of onAdClick, with an empty
            // deeplink.
            nativeData.showListener.onAdClick("", error);
        }
    }

    @Override
    public final void destroy() {
        try {
            destroyActivity();
            onDestroy();
            if (nativeData != null) {
                nativeData.destroy();
                // Once cleared, getNativeData returns null, and later showError and onAdResult
                // calls do nothing.
                nativeData = null;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final double getEcpm() {
        return price;
    }

    @Override
    public final View getRenderView() {
        // Null, since the host builds its own layout from getNativeData.
        return null;
    }

    @Override
    public final boolean isNativeExpress() {
        return false;
    }

    @Override
    public final NativeAdData getNativeData() {
        return nativeData;
    }

    @Override
    public final boolean isReady() {
        return isActive;
    }

    @Override
    public final ConfigItem getAdInfo() {
        return sessionRecord;
    }
}
