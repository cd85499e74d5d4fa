/*
 * Wraps one rewarded video placement. loadAd replaces any previous RewardVideoAdSource with a new
 * one built from the stored context and placement id, attaches a PubRewardAdForwarder, and starts
 * loading. show displays through that source's adLoader on a given Activity. isReady, show, the
 * bid notifications and destroy all work on the current source and do nothing when none exists.
 * Most public methods report any Throwable to CrashHandler instead of throwing.
 */
package io.pelvator.ads.open.reward;

import android.app.Activity;
import android.content.Context;

import io.pelvator.ads.AdLoadSourceListener;
import io.pelvator.ads.ContextHolder;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.RewardVideoAdSource;
import io.pelvator.ads.ex.PubAdError;

public class PubRewardVideoAd
        extends ContextHolder
        implements AdLoadSourceListener {

    public String mPlacementId;
    /**
     * The source from the latest loadAd call. It is null before the first load and after destroy,
     * and every other method checks it first.
     */
    private RewardVideoAdSource rewardVideoLoadManager;
    /**
     * Public so PubRewardAdForwarder can read it on each event; when it is null, events are
     * dropped.
     */
    public PubRewardAdListener rewardAdListener;

    /**
     * If setContext throws, the error is reported and mPlacementId remains null.
     */
    public PubRewardVideoAd(Context context, String placementId) {
        try {
            super.setContext(context);
            this.mPlacementId = placementId;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setRewardVideoListener(PubRewardAdListener rewardVideoListener) {
        this.rewardAdListener = rewardVideoListener;
    }

    public void destroy() {
        try {
            super.destroyActivity();
            if (rewardVideoLoadManager != null) {
                rewardVideoLoadManager.destroy();
                // Clearing the field makes isReady return false and show a no-op until loadAd runs
                // again.
                rewardVideoLoadManager = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public boolean isReady() {
        // True only when a source exists, it has an adLoader, and that adLoader reports ready.
        if (rewardVideoLoadManager != null && rewardVideoLoadManager.adLoader != null && rewardVideoLoadManager.adLoader.isReady()) {
            return true;
        }
        return false;
    }

    public void loadAd() {
        try {
            // A repeat load destroys the old source first. If that destroy throws, the outer catch
            // reports it and no new source replaces the old one.
            if (rewardVideoLoadManager != null) {
                rewardVideoLoadManager.destroy();
            }
            rewardVideoLoadManager = new RewardVideoAdSource(this.getPubContext(), mPlacementId);
            PubRewardAdForwarder pubRewardAdForwarder = new PubRewardAdForwarder(this);
            try {
                // The listener is assigned before load(), so callbacks made while loading already
                // reach the forwarder. A failure here is reported while the new source stays in
                // the field.
                rewardVideoLoadManager.listener = pubRewardAdForwarder;
                rewardVideoLoadManager.load();
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidLoss() {
        try {
            if(rewardVideoLoadManager != null) {
                rewardVideoLoadManager.notifyBidLoss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidWin(double bidPrice) {
        try {
            if(rewardVideoLoadManager != null) {
                rewardVideoLoadManager.notifyBidWin(bidPrice);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Shows on the given Activity through the current adLoader. It does not check isReady itself,
     * so with no source or no adLoader the call does nothing.
     */
    public void show(Activity activityRef) {
        try {
            if (rewardVideoLoadManager != null) {
                // The inner catch reports failures from the show call itself; the outer catch
                // covers the rest of the method.
                try {
                    if (rewardVideoLoadManager.adLoader != null) {
                        rewardVideoLoadManager.adLoader.show(activityRef);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSource(NativeAdResult result) {

    }

    @Override
    public void onAdLoadSourceClick() {

    }

    @Override
    public void onAdLoadSourceClosed() {

    }

    @Override
    public void onAdLoadSourceFail(PubAdError pubAdError) {

    }

    @Override
    public void onAdLoadSourceImpression() {

    }

    @Override
    public void onAdLoadSourcePlayError(PubAdError error) {

    }

    @Override
    public void onAdLoadSourceReward() {

    }

    @Override
    public void onAdLoadSourceShowFailed(PubAdError error) {

    }

    @Override
    public void onAdLoadSourceVideoPlayEnd() {

    }

    @Override
    public void onAdLoadSourceVideoPlayStart() {

    }
}
