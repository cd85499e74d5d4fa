// Stand-in for AppLovin MAX (an ad service, not served): what MaxInterstitialAd and MaxRewardedAd
// share. A load fills (or fails) after StandInAd.FILL_DELAY_MS; a show posts displayed and the paid
// revenue, then (rewarded) the reward, then hidden, each later on the main looper, never inside a call.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxAdRevenueListener;

public abstract class StandInFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler main = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile StandInAd loaded;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.postDelayed(() -> {
            if (loaded == null) loaded = StandInAd.fill(adUnitId, format);
            if (listener == null) return;
            if (loaded == null) listener.onAdLoadFailed(adUnitId, StandInAd.NO_FILL);
            else listener.onAdLoaded(loaded);
        }, StandInAd.FILL_DELAY_MS);
    }

    public void showAd(Activity activity) {
        StandInAd ad = loaded;
        loaded = null;
        if (ad == null || StandInAd.listed("applovin.standin.showfail", adUnitId, format)) {
            MaxError error = ad == null ? StandInAd.NOT_READY : StandInAd.DISPLAY_FAILED;
            StandInAd failed = ad == null ? new StandInAd(format, adUnitId, 0) : ad;
            main.post(() -> { if (listener != null) listener.onAdDisplayFailed(failed, error); });
            return;
        }
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        main.postDelayed(() -> onShown(ad), StandInAd.SHOW_MS);
        main.postDelayed(() -> { if (listener != null) listener.onAdHidden(ad); }, StandInAd.SHOW_MS + 1);
    }

    /** Runs once the ad has been watched, before it is hidden. */
    void onShown(StandInAd ad) {
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        loaded = null;
        listener = null;
        revenueListener = null;
    }
}
