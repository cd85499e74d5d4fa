// Stand-in for AppLovin MAX (an ad service, not served): a banner view. A load fills after
// StandInAd.FILL_DELAY_MS (StandInAd's settings), shows a plain placeholder, then tells the listener
// loaded, displayed and the paid revenue, each on the main looper; while auto refresh is on, it loads
// again every REFRESH_MS.
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private static final long REFRESH_MS = 30_000;
    private final Runnable refresh = this::loadAd;
    /**
     * Off until startAutoRefresh is called, unlike MAX, where a loaded banner refreshes on its own
     * by default until stopAutoRefresh.
     */
    private boolean autoRefresh;

    /**
     * The configuration is ignored here, whereas MAX uses it to pick the banner's adaptive sizing.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.context());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.postDelayed(() -> {
            StandInAd ad = StandInAd.fill(adUnitId, MaxAdFormat.BANNER);
            if (ad == null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, StandInAd.NO_FILL);
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.BLACK);
            placeholder.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
            placeholder.setGravity(Gravity.CENTER);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onAdLoaded(ad);
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (autoRefresh) startAutoRefresh();
        }, StandInAd.FILL_DELAY_MS);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        main.removeCallbacks(refresh);
        main.postDelayed(refresh, REFRESH_MS);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        main.removeCallbacks(refresh);
    }
}
