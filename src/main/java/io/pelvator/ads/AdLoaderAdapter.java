/*
 * Adapts a splash ad wrapper to the ad source adapter contract. loadAd builds a fresh wrapper and
 * bindListener prepares the state listener; show, bid reporting and readiness all act on the
 * current wrapper. Wrapper and listener are shared fields, so bindListener must run before show
 * for events to reach a reporter, and each call that needs the wrapper does nothing while it is
 * null. Each method catches and reports its own throwables.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class AdLoaderAdapter extends AdSourceAdapter {
    public AdStateListenerImpl responseHandler;
    public SplashAdWrapper adLoader;

    @Override
    public final void bindListener(AdSourceEventReporter adReporter) {
        try {
            responseHandler = new AdStateListenerImpl(adReporter);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final boolean isReady() {
        // Ready only once a wrapper exists and that wrapper marks itself active.
        return adLoader != null && adLoader.isActive;
    }

    @Override
    public final ConfigItem getAdSource() {
        if (adLoader != null) {
            return adLoader.sessionRecord;
        }
        return null;
    }

    @Override
    public final void loadAd(Context context, CustomPlatDataBase customPlatData) {
        try {
            CustomPlatData customPlatData2 = null;
            // Platform data of any other subtype is passed on as null rather than cast.
            if (customPlatData instanceof CustomPlatData) {
                customPlatData2 = (CustomPlatData) customPlatData;
            }
            // A new wrapper per load, so readiness and the ad source reflect only the latest
            // request.
            adLoader = new SplashAdWrapper();
            adLoader.loadCustomAd(context, customPlatData2, loadListener);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void startLoad() {
        try {
            if (adLoader != null) {
                // Destroying and then nulling makes isReady false and turns later show or bid
                // calls into no-ops until loadAd runs again.
                adLoader.destroy();
                adLoader = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void showAd(CustomPlatDataBase platData, MediationInitCallbackImpl showReporter) {
        try {
            AdReporter.showAd(platData, showReporter);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
    @Override
    public final void sendBidLoss() {
        try {
            if (adLoader != null) {
                adLoader.reportBidLoss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void sendBidWin() {
        try {
            if (adLoader != null) {
                adLoader.reportBidWin();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void show(Activity activity, ViewGroup container) {
        try {
            if (adLoader != null) {
                adLoader.showSplash(activity, container, responseHandler);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
