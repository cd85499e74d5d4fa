/*
 * Wraps one native ad placement for the app. loadAd builds a fresh NativeAdLoader from the stored
 * context and placement id, attaches a PubNativeAdForwarder to it, and starts loading. The
 * forwarder then relays loader events to whatever nativeAdListener holds at that moment. isReady,
 * the bid notifications and destroy all act on the current loader and do nothing when there is
 * none. The constructor, loadAd, destroy and the bid notifications catch any Throwable and report
 * it to CrashHandler instead of throwing.
 */
package io.pelvator.ads.open.nativead;

import android.content.Context;

import io.pelvator.ads.AdLoadSourceListener;
import io.pelvator.ads.ContextHolder;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.NativeAdLoader;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.ex.PubAdError;

public class PubNativeAd
        extends ContextHolder
        implements AdLoadSourceListener {

    /**
     * Holds the loader from the latest loadAd call. It is null before the first load and after
     * destroy, which is what isReady and the notify methods check.
     */
    private NativeAdLoader nativeLoadManager;
    public String mPlacementId;
    /**
     * Public so PubNativeAdForwarder can read it on each event; when it is null, events are
     * dropped.
     */
    public PubNativeAdListener nativeAdListener;

    /**
     * If setContext throws, the error is reported and mPlacementId stays null, so a later loadAd
     * would pass a null placement id.
     */
    public PubNativeAd(Context context, String placementId) {
        try {
            super.setContext(context);
            this.mPlacementId = placementId;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setNativeAdListener(PubNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void destroy() {
        try {
            super.destroyActivity();
            if (nativeLoadManager != null) {
                nativeLoadManager.destroy();
                // Clearing the field makes isReady return false and the bid calls no-ops until the
                // next loadAd.
                nativeLoadManager = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public boolean isReady() {
        // Ready only when a loader exists, it has an inner adLoader, and that adLoader reports
        // ready; before any loadAd this returns false.
        if (nativeLoadManager != null && nativeLoadManager.adLoader != null && nativeLoadManager.adLoader.isReady()) {
            return true;
        }
        return false;
    }

    public void loadAd() {
        try {
            // A repeat load first destroys the previous loader. If that destroy throws, the outer
            // catch reports it, no new loader is created, and the old one stays in the field.
            if (nativeLoadManager != null) {
                nativeLoadManager.destroy();
            }
            nativeLoadManager = new NativeAdLoader(this.getPubContext(), mPlacementId);
            PubNativeAdForwarder pubNativeAdForwarder = new PubNativeAdForwarder(this);
            // The listener is set before load() is called, so any callback made during loading
            // already finds the forwarder. A failure here is reported while the new loader stays
            // in the field.
            try {
                nativeLoadManager.nativeAdListener = pubNativeAdForwarder;
                nativeLoadManager.load();
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidLoss() {
        try {
            if(nativeLoadManager != null) {
                nativeLoadManager.notifyBidLoss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * bidPrice is passed unchanged to the current loader.
     */
    public void notifyBidWin(double bidPrice) {
        try {
            if(nativeLoadManager != null) {
                nativeLoadManager.notifyBidWin(bidPrice);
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
