/*
 * Adapts a RewardVideoAd to the AdSourceAdapter interface. loadAd creates a new RewardVideoAd and
 * starts its load, getAdSource, isReady and the bid reports read from or forward to that current
 * instance, and startLoad destroys and drops it. show displays the ad through the RewardShowBridge
 * made by bindListener. Every method catches its own errors and reports them to CrashHandler, so
 * none throws to the caller.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class CustomPlatAdapter extends AdSourceAdapter {
    public RewardShowBridge splashLoader;

    @Override
    public final void bindListener(AdSourceEventReporter customAdLoadListener) {
        try {
            // The bridge is what show hands to the ad, so show passes null unless this ran first.
            splashLoader = new RewardShowBridge(customAdLoadListener);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    public RewardVideoAd adSource;

    @Override
    public final ConfigItem getAdSource() {
        if (null != adSource) {
            return adSource.sessionRecord;
        }
        return null;
    }

    @Override
    public final boolean isReady() {
        // Ready only when an ad exists and it reports itself active; false before loadAd and after
        // startLoad.
        return null != adSource && adSource.isActive;
    }

    @Override
    public final void sendBidLoss() {
        try {
            if (null != adSource) {
                adSource.reportBidLoss();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }


    }

    @Override
    public final void sendBidWin() {
        try {
            if (null != adSource) {
                adSource.reportBidWin();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    @Override
    public final void loadAd(Context context, CustomPlatDataBase customPlatData) {
        try {
            CustomPlatData data = null;
            // Data of any other type is passed on as null rather than rejected.
            if (customPlatData instanceof CustomPlatData) {
                data = (CustomPlatData) customPlatData;
            }
            adSource = new RewardVideoAd();
            adSource.loadCustomAd(context, data, loadListener);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    @Override
    public final void showAd(CustomPlatDataBase platData, MediationInitCallbackImpl initCallback) {
        try {
            // Delegates wholly to AdReporter; this adapter's own ad is not involved.
            AdReporter.showAd(platData, initCallback);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    @Override
    public final void startLoad() {
       try {

           if (null != adSource) {
               adSource.destroy();
               adSource = null;
           }

       }catch (Throwable throwable){
           CrashHandler.reportException(throwable);
       }

    }

    @Override
    public final void show(Activity activity, ViewGroup container) {
        try {
            if (adSource != null) {
                adSource.show(activity, splashLoader);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
