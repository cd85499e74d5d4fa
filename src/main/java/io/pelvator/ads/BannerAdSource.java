/*
 * Loads banner ads for one placement and relays load, impression, click, failure and close events
 * from the loading machinery to a BannerAdForwarder. loadSources filters the candidate list and
 * hands it to the inherited adLoader, and results come back through the onAdLoadSource callbacks,
 * each of which forwards nothing while listener is unset. Every method traps Throwable and sends
 * it to CrashHandler.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.banner.BannerAdForwarder;

import java.util.ArrayList;

public final class BannerAdSource extends OpenLoadManager {
    /**
     * Receiver of all forwarded events; it may stay null, in which case events are dropped, though
     * a close still destroys this source.
     */
    public BannerAdForwarder listener;

    public BannerAdSource(Context context, String placementId) {
        super(context, placementId, 1, "Banner");
    }

    @Override
    public final void loadSources(AdSourceList sourceList, AdLoadSourceHandler handler) {
        try {
            AdAvailability loader = this.adLoader;
            // With no loader set, the call returns without loading or logging.
            if (loader != null) {
                Context pubContext = this.getPubContext();

                try {
                    loader.setContext(pubContext);
                    // Only the filtered list is loaded, and its size, not the size of the incoming
                    // list, is what gets logged.
                    ArrayList sources = AdSourceFilter.filter(sourceList);
                    StringBuilder message = new StringBuilder("LoadAdSource loadSourceBanner size=");
                    PubLog.logMessage(message.append(sources.size()).toString());
                    loader.loadSources(sources, handler);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void destroy() {
        try {
            super.destroy();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSourceClick() {
        try {
            if (this.listener != null) {
                this.listener.onAdClicked();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSourceFail(PubAdError error) {
        try {
            if (this.listener != null) {
                this.listener.onAdLoadFailed(error);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSourceImpression() {
        try {
            if (this.listener != null) {
                this.listener.onAdImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSourceShowFailed(PubAdError error) {
        try {
            if (this.listener != null) {
                this.listener.onAdShowFailed(error);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSource(NativeAdResult result) {
        try {
            if (this.listener != null) {
                // The raw result is wrapped before delivery, and only when a listener exists to
                // receive it.
                EcpmWrapper wrapper = new EcpmWrapper(result);
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("BannerLoadManager onAdLoaded=");
                }

                this.listener.onAdLoaded(wrapper);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdLoadSourceClosed() {
        try {
            if (this.listener != null) {
                this.listener.onAdClosed();
            }
            // Destroy runs after the listener call inside the same try, so if onAdClosed throws,
            // this source is not destroyed.
            this.destroy();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
