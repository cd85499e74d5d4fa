/*
 * Native-ad loader that filters its ad sources and hands them to the inherited availability
 * loader. It relays each source event (loaded, clicked, impression, load or show failure, closed)
 * to the publisher's native listener when one is set. Every method catches Throwable and reports
 * it, so listener or loader errors never reach the caller. Closing notifies the listener and then
 * destroys the loader, which drops the listener.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.nativead.PubNativeAdForwarder;

import java.util.ArrayList;

public final class NativeAdLoader extends OpenLoadManager {
    /**
     * Set by the caller; every relay checks it for null, so events that arrive with no listener
     * are dropped.
     */
    public PubNativeAdForwarder nativeAdListener;

    public NativeAdLoader(Context context, String str) {
        // The base receives the context, the given string, a fixed integer and the label Native.
        super(context, str, 2, "Native");
    }

    @Override
    public final void loadSources(AdSourceList adSourceList, AdLoadSourceHandler adLoadSourceHandler) {
        try {
            // Nothing loads when no adLoader is set; the inner try reports filter or load failures
            // without reaching the outer handler.
            if (this.adLoader != null) {
                AdAvailability adAvailability = this.adLoader;
                Context context = this.getPubContext();
                try {
                    adAvailability.setContext(context);
                    // Sources pass through AdSourceFilter before loading, so the logged size is
                    // the filtered count.
                    ArrayList arrayList = AdSourceFilter.filter(adSourceList);
                    PubLog.logMessage("LoadAdSource loadSourceNative size=" + arrayList.size());
                    adAvailability.loadSources(arrayList, adLoadSourceHandler);
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void destroy() {
        try {
            super.destroy();
            // Clearing the listener makes later relays on this loader do nothing.
            if (this.nativeAdListener != null) {
                this.nativeAdListener = null;
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSource(NativeAdResult nativeAdResult) {
        try {
            // The result is wrapped even when no listener is there to receive it.
            NativeAdInfoWrapper nativeAdInfoWrapper = new NativeAdInfoWrapper(nativeAdResult);
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdLoaded(nativeAdInfoWrapper);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSourceClick() {
        try {
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdClicked();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSourceFail(PubAdError pubAdError) {
        try {
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdLoadFailed(pubAdError);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSourceImpression() {
        try {
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdImpression();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSourceShowFailed(PubAdError pubAdError) {
        try {
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdShowFailed(pubAdError);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onAdLoadSourceClosed() {
        try {
            if (this.nativeAdListener != null) {
                this.nativeAdListener.onAdClosed();
            }
            // destroy clears nativeAdListener, so the close must be relayed before it; reversing
            // the order would lose the onAdClosed call.
            this.destroy();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
