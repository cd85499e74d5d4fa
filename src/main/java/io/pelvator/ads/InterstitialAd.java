/*
 * Loads an interstitial ad through OpenLoadManager and relays the load, click, impression,
 * show-failure and close events to an InterstitialListenerBridge. loadSources filters the
 * candidate sources and hands them, along with the current context, to the inherited adLoader.
 * Each relay does nothing while listener is null, and exceptions from the listener are reported to
 * CrashHandler rather than thrown. A close event tears the ad down after the listener is told.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.interstitial.InterstitialListenerBridge;

import java.util.ArrayList;

public final class InterstitialAd extends OpenLoadManager {

    public InterstitialListenerBridge listener;

    public InterstitialAd(Context context, String pageId) {
        // A fixed type code and the label "Interstitial" are passed to OpenLoadManager.
        super(context, pageId, 4, "Interstitial");
    }


    @Override
    public void loadSources(AdSourceList adSourceList, AdLoadSourceHandler callback) {
        try {
            // The field is read once into a local, so the null check and the calls after it use
            // the same loader.
            AdAvailability adLoadSource = this.adLoader;

            if (adLoadSource != null) {
                adLoadSource.setContext(getPubContext());
                // Only the filtered list is loaded, and its size is logged before loading starts.
                ArrayList arrayItem = AdSourceFilter.filter(adSourceList);
                PubLog.logMessage("LoadAdSource loadSourceInterstitial size=" + arrayItem.size());
                adLoadSource.loadSources(arrayItem, callback);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            super.destroy();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    @Override
    public void onAdLoadSource(NativeAdResult nativeAdResult) {
        try {
            if (listener != null) {
                PubAdInfoImpl adInfoImpl = new PubAdInfoImpl(nativeAdResult);
                listener.onAdLoaded(adInfoImpl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    @Override
    public void onAdLoadSourceClick() {
        try {
            if (listener != null) {
                listener.onAdClicked();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSourceFail(PubAdError adError) {
        try {
            if (listener != null) {
                listener.onAdLoadFailed(adError);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSourceImpression() {
        try {
            if (listener != null) {
                listener.onAdImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    @Override
    public void onAdLoadSourceShowFailed(PubAdError adError) {
        try {
            if (listener != null) {
                listener.onAdShowFailed(adError);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSourceClosed() {
        try {
            if (listener != null) {
                listener.onAdClosed();
            }
            // destroy runs only after onAdClosed returns. If the listener throws, the catch
            // reports the error and destroy is skipped.
            destroy();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

}
