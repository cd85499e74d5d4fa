/*
 * Full-screen reward video container. initView inflates the p_reward_video layout, moves the given
 * ad view into its centered container and wires root clicks, the ad view's own UI click and the
 * close button, whose tap goes to the RewardShowListener. startRewardFlow ends the flow by
 * releasing the view and posting exposure check, child clearing and reward end tasks to the main
 * thread.
 */
package io.pelvator.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.view.CustomClosedImage;
import io.pelvator.ads.api.view.CustomTimeView;
import io.pelvator.ads.base.log.PubLog;

public final class RewardVideoView extends BaseAdView {


    public RewardShowListener rewardListener;
    public FrameLayout adContainer;
    public FrameLayout rootLayout;
    public FrameLayout volumeContainer;

    public CustomTimeView timeView;
    public CustomClosedImage closeButton;

    /**
     * Exposure events are routed through an InterstitialEventForwarder bound to this view from
     * construction on.
     */
    public RewardVideoView(Context context) {
        super(context);

        try {
            setAdExposureListener(new InterstitialEventForwarder(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }


    }

    /**
     * Needs a non-null adView; without one it returns before any layout is inflated. Each call
     * inflates another copy of the layout into this view, because inflate attaches to this.
     */
    public final void initView(CustomPlatData platData, View adView, AdxResponseBean bean) {
        try {
            this.videoView = adView;
            if (this.videoView == null) {
                return;
            }
            if (platData != null) {
                bindAdData(platData, bean);

                if (bean != null)

                    bean.getShakeBean();

            }
            PubLog.logMessage("CustomRewardView initView admodel=" + adType);
            if (adType != 28) {
                LayoutInflater.from(getContext()).inflate(R.layout.p_reward_video, this, true);
            }else{
                LayoutInflater.from(getContext()).inflate(R.layout.p_reward_video, this, true);
            }
            timeView = (CustomTimeView) findViewById(R.id.p_customTimeView);
            rootLayout = (FrameLayout) findViewById(R.id.p_ad_root);
            adContainer = (FrameLayout) findViewById(R.id.p_ad_container);
            closeButton = (CustomClosedImage) findViewById(R.id.p_ad_close);
            volumeContainer = (FrameLayout) findViewById(R.id.p_ad_volume);


            // A view can have only one parent, so the ad view is detached from any previous one
            // before addView; otherwise Android throws IllegalStateException.
            ViewUtils.removeFromParent(this.videoView);

            if (this.adContainer != null) {
                this.adContainer.removeAllViews();

                // The ad view fills the container and is centered. If the layout has no
                // p_ad_container, the ad view stays detached.
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                newParams.gravity = Gravity.CENTER;

                this.videoView.setLayoutParams(newParams);
                adContainer.addView(adView);
            }

            setVideoVolumeView(volumeContainer);

            // Root clicks are wired only when clickable is set.
            if (rootLayout != null && clickable) {
                rootLayout.setOnClickListener(new ClickListener(this));
            }
            try {
                View view = this.videoView;
                // Ad views that implement MainUiControl get their own click callback through
                // FinishCallbackAdapter. A failure here is reported without stopping the close
                // button setup below.
                if (view instanceof MainUiControl) {
                    ((MainUiControl) view).setMianUIClick(new FinishCallbackAdapter(this));
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            // The close tap reads rewardListener at click time, so setCustomRewardShowListener may
            // be called after initView.
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (rewardListener != null) {
                                rewardListener.onClosed();
                            }
                        } catch (Throwable e) {
                            CrashHandler.reportException(e);
                        }
                    }
                });
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void updateLearnMoreText() {


    }

    /**
     * If release throws, the exposure and clearing posts are skipped, but RewardEndTask is still
     * posted from its own try. The manager listener is cleared before ExposureCheckTask is queued.
     */
    public final void startRewardFlow() {


        try {
            release();
            try {
                AdManagerHolder.getInstance().setListener(null);
                MainThreadPoster.post(new ExposureCheckTask(this));
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }

            MainThreadPoster.post(new ClearChildViewsTask(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        try {
            MainThreadPoster.post(new RewardEndTask(this));

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    public void setCustomRewardShowListener(RewardShowListener listener) {
        this.rewardListener = listener;
    }

}
