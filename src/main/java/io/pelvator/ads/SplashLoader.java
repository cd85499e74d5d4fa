/*
 * Connects the shared load manager to a public splash listener. loadSources filters the source
 * list and passes it, together with the caller's handler, to adLoader. The onAdLoadSource
 * callbacks then forward each event to listener when one is set, and a loaded result is wrapped in
 * PubAdInfoImpl first. An exception thrown by the listener is reported and does not travel back
 * into the load manager. A close also destroys the loader.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.splash.PubSplashAdListener;

import java.util.ArrayList;

/**
 * Loads a splash ad (slot type 5) and tells its listener what happens to it.
 */
public final class SplashLoader extends OpenLoadManager {
    /**
     * May be null. Each callback checks it, so events that arrive before it is set are dropped.
     */
    public PubSplashAdListener listener;

    public SplashLoader(Context context, String placementId) {
        super(context, placementId, 5, "Splash");
    }

    @Override
    public void loadSources(AdSourceList adSourceList, AdLoadSourceHandler callback) {
        try {
            AdAvailability availability = this.adLoader;
            // If adLoader is null, nothing loads and the handler is never called.
            if (availability != null) {
                // The context is set before loading so that the sources load with the current one.
                availability.setContext(getPubContext());
                // Only sources that pass the filter are loaded, and the log line records how many
                // there are.
                ArrayList<AdSource> sources = AdSourceFilter.filter(adSourceList);
                PubLog.logMessage("LoadAdSource loadSourceSplash size=" + sources.size());
                availability.loadSources(sources, callback);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSource(NativeAdResult nativeAdResult) {
        try {
            if (listener != null) {
                // The listener gets a wrapper around the loaded result.
                listener.onAdLoaded(new PubAdInfoImpl(nativeAdResult));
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
            // The listener hears of the close before destroy runs, and destroy runs even when no
            // listener is set.
            destroy();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
