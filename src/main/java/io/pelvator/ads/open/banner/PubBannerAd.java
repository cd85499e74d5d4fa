/*
 * FrameLayout banner view that loads an ad for a placement through a BannerAdSource and shows the
 * result inside itself. Callers set the placement id and listener, then call loadAd. Each load
 * discards the previous source and builds a new one whose listener is a BannerAdForwarder pointing
 * back at this view. isReady, notifyBidWin and notifyBidLoss delegate to the current source.
 * destroy releases the source, drops the Activity reference and clears the children. Its own
 * AdLoadSourceListener methods have empty bodies.
 */
package io.pelvator.ads.open.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.pelvator.ads.AdLoadSourceListener;
import io.pelvator.ads.BannerAdSource;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.MainThreadPoster;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.ex.PubAdError;

import java.lang.ref.WeakReference;

public class PubBannerAd extends FrameLayout implements AdLoadSourceListener {
    protected Context mContext;
    /**
     * The Activity is held weakly so this view does not keep it reachable; mContext keeps the
     * application context as a fallback.
     */
    protected WeakReference<Activity> weakReferenceContext;
    /**
     * Read when loadAd runs, so it must be set before that call; changing it later affects only
     * the next load.
     */
    public String mPlacementId;
    /**
     * Read by BannerAdForwarder on each event, so replacing it takes effect from the next
     * callback.
     */
    public PubBannerAdListener bannerAdListener;

    /**
     * Recreated by every loadAd and set to null by destroy.
     */
    private BannerAdSource bannerLoadManager;

    public PubBannerAd(Context context) {
        this(context,null);
    }

    public PubBannerAd(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public PubBannerAd(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet,defStyleAttr);
        try {
        setContext(context);
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerListener(PubBannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }


    private void setContext(Context context){
        try {
            if (context != null) {
                // The application context is always stored; the Activity is kept only when the
                // given context is one.
                mContext = context.getApplicationContext();
                if (context instanceof Activity) {
                    weakReferenceContext = new WeakReference<>((Activity) context);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public boolean isReady() {
        // False when no load has started, after destroy, or when the source has no adLoader.
        return null != bannerLoadManager && null != bannerLoadManager.adLoader && bannerLoadManager.adLoader.isReady();
    }



    public void loadAd() {
        try {
            // Releases the source from any earlier load before replacing it.
            if (null != bannerLoadManager) {
                bannerLoadManager.destroy();
            }

            Context context = mContext;
            Activity contextActivity = null;
            // After destroy this is null, so a later loadAd uses the application context.
            if (weakReferenceContext != null) {
                try {
                    if (weakReferenceContext.get() != null) {
                        contextActivity = weakReferenceContext.get();
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
            // Prefer the activity for loading when it is still alive
            if (contextActivity != null) {
                context = contextActivity;
            }
            bannerLoadManager = new BannerAdSource(context, mPlacementId);
            bannerLoadManager.listener = new BannerAdForwarder(this);
            bannerLoadManager.load();
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void destroy() {
        try {
            if (null != bannerLoadManager) {
                bannerLoadManager.destroy();
                bannerLoadManager = null;
            }

            if (null != weakReferenceContext) {
                weakReferenceContext.clear();
                weakReferenceContext = null;
            }

            // Child views are removed by posting a BannerViewCleaner through MainThreadPoster
            // rather than directly here.
            MainThreadPoster.post(new BannerViewCleaner(this));

        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Does nothing when no load has started or after destroy.
     */
    public void notifyBidLoss() {
        try {
            if (null != bannerLoadManager) {
                bannerLoadManager.notifyBidLoss();
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);

        }
    }



    @Override
    public void onAdLoadSource(NativeAdResult nativeAdResult) {

    }

    @Override
    public void onAdLoadSourceFail(PubAdError adError) {

    }

    @Override
    public void onAdLoadSourcePlayError(PubAdError adError) {

    }

    @Override
    public void onAdLoadSourceShowFailed(PubAdError adError) {

    }

    @Override
    public void onAdLoadSourceClick() {

    }

    @Override
    public void onAdLoadSourceImpression() {

    }

    @Override
    public void onAdLoadSourceVideoPlayEnd() {

    }

    @Override
    public void onAdLoadSourceVideoPlayStart() {

    }

    @Override
    public void onAdLoadSourceClosed() {

    }

    @Override
    public void onAdLoadSourceReward() {

    }

    /**
     * Passes the winning price to the current source; it is ignored when there is none.
     */
    public void notifyBidWin(double bidPrice) {
        try {
            if (null != bannerLoadManager) {
                bannerLoadManager.notifyBidWin(bidPrice);
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);

        }
    }
}
