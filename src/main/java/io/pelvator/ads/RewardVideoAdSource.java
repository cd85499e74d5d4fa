/*
 * Reward video entry point built on OpenLoadManager. loadSources filters the offered sources and
 * passes them to the shared adLoader with the caller's handler. The onAdLoadSource callbacks then
 * forward each load, show, play, reward and close event to the app's PubRewardAdForwarder. Each
 * forward is skipped while the listener is null, and each catches Throwable so an app exception is
 * reported, not rethrown. A close also destroys this source.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.open.reward.PubRewardAdForwarder;

import java.util.ArrayList;

public final class RewardVideoAdSource extends OpenLoadManager {

    /**
     * Events arriving while this is null are dropped, not queued.
     */
    public PubRewardAdForwarder listener;

    public RewardVideoAdSource(Context context, String appId) {
        super(context, appId, 3, "RewardVideo");
    }

    @Override
    public final void loadSources(AdSourceList platList, AdLoadSourceHandler loadCallback) {
        try {
            // Without an adLoader nothing loads and loadCallback is never called.
            if (adLoader != null) {
                // The loader gets this holder's current context, which is the Activity if it is
                // still reachable.
                adLoader.setContext(this.getPubContext());
            } else return;
            // Only the sources that pass AdSourceFilter reach the loader.
            ArrayList selectedSources = AdSourceFilter.filter(platList);
            PubLog.logMessage("LoadAdSource loadSourceReward size="+selectedSources.size());
             adLoader.loadSources(selectedSources, loadCallback);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void destroy() {
        try {
            // Adds only a catch around OpenLoadManager's teardown.
            super.destroy();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSource(NativeAdResult nativeAD) {
        try {
            if (listener != null) {
                // Loaded results reach the app wrapped in PubAdInfoWrapper.
                this.listener.onAdLoaded(new PubAdInfoWrapper(nativeAD));
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceFail(PubAdError error) {
        try {
            if (listener != null) {
                listener.onAdLoadFailed(error);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceClosed() {
        try {
            if(listener!=null)
            listener.onAdClosed();
            // The listener hears onAdClosed before this source destroys itself, so any close, with
            // or without a listener, ends the source's life.
            this.destroy();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceClick() {
        try {
            if (listener != null) {
                listener.onAdClicked();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceImpression() {
        try {
            if(listener!=null)
            listener.onAdImpression();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourcePlayError(PubAdError error) {
        try {
            if(listener!=null)
            listener.onAdPlayError(error);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceReward() {
        try {
            if(listener!=null)
            listener.onAdReward();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceVideoPlayEnd() {
        try {
            if(listener!=null)
            listener.onAdVideoPlayEnd();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceVideoPlayStart() {
        try {
            if(listener!=null)
            listener.onAdVideoPlayStart();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onAdLoadSourceShowFailed(PubAdError error) {
        try {
            if(listener!=null)
            listener.onAdShowFailed(error);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
