/*
 * Adapts a custom ad source to the mediation layer: loadAd picks a loader and stores it in
 * adDelegate, and the other methods forward readiness, ad info, bid results and the reporter to
 * it. A CustomPlatData with selfRender set to TRUE gets an OwnerAd; any other input gets a
 * NativeAdImpl. Each forwarding method does nothing when no delegate exists, and startLoad
 * destroys and clears the previous one. Errors are passed to CrashHandler instead of being thrown.
 */
package io.pelvator.ads;

import android.content.Context;

public final class AdAdapter extends AdSourceAdapter {

    public AdResponse adResponse;
    public CustomBaseLoadManager adDelegate;


    @Override
    public void bindListener(AdSourceEventReporter reporter) {
        try {
            // If this constructor throws, adResponse keeps its earlier value, and the second block
            // still passes that value on.
            adResponse = new AdResponse(reporter);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        try {
            // When bindListener runs before loadAd, there is no delegate yet and the response is
            // not forwarded.
            if (adDelegate != null) {
                ((AdResultListener) adDelegate).onAdResult(adResponse);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public ConfigItem getAdSource() {
        if (adDelegate != null) {
            return ((AdSourceLoader) adDelegate).getAdInfo();
        }
        return null;
    }

    @Override
    public boolean isReady() {
        if (adDelegate != null) {
            return ((AdSourceLoader) adDelegate).isReady();
        }
        return false;
    }


    @Override
    public void sendBidLoss() {
        try {
            if (adDelegate != null) {
                ((AdSourceLoader) adDelegate).onLost();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void sendBidWin() {
        try {
            if (adDelegate != null) {
                ((AdSourceLoader) adDelegate).onWon();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void loadAd(Context context, CustomPlatDataBase pData) {
        try {
            // Any other CustomPlatDataBase subclass, or null, becomes null here and falls through
            // to NativeAdImpl with null data.
            CustomPlatData customPlatData = pData instanceof CustomPlatData ? (CustomPlatData) pData : null;
            if (customPlatData != null && Boolean.TRUE.equals(customPlatData.selfRender)) {

                OwnerAd ownerAdManager = new OwnerAd();
                ownerAdManager.loadCustomAd(context, customPlatData, loadListener);
                // The delegate is assigned only after loadCustomAd returns, so if loading throws,
                // adDelegate keeps the earlier loader.
                this.adDelegate = ownerAdManager;
                return;
            }

            NativeAdImpl nativeAdManager = new NativeAdImpl();
            nativeAdManager.loadCustomAd(context, customPlatData, loadListener);
            this.adDelegate = nativeAdManager;

        } catch (Throwable e) {
            CrashHandler.reportException(e);

        }
    }


    @Override
    public void showAd(CustomPlatDataBase pData, MediationInitCallbackImpl pxInitCallback) {
        try {
            AdReporter.showAd(pData, pxInitCallback);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void startLoad() {
        try {
            //回收旧广告
            if (adDelegate != null) {
                ((AdSourceLoader) adDelegate).destroy();
                adDelegate = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


}
