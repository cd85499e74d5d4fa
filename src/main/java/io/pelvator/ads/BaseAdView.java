/*
 * Base for ad views that holds the click and media state of one ad and fills the caller's icon,
 * text and button views from the ad's data. bindAdData takes the display type, the clickable flag
 * and the click targets from the platform config and the response. bindVideoModel and
 * bindNativeBean then fill the supplied views from a video model or a native bean. prepareView
 * tears down: it releases this view, clears the holder's listener and posts two cleanup tasks to
 * the main thread. Every public method catches any Throwable and reports it, so a failed bind
 * leaves the views partly filled instead of crashing.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.bean.PubNativeBean;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.api.view.CustomButton;

public abstract class BaseAdView extends BaseAdExposureView implements Destroyable {
    /**
     * Starts at 1 from the constructor and is replaced only by bindAdData, and only when platData
     * is non-null.
     */
    public int adType;
    /**
     * The media view; the video binding and volume methods act only when it is a PubVideoView.
     */
    public View videoView;
    public boolean clickable;
    /**
     * deeplink and ldpUrl keep their previous values when bindAdData gets a null bean.
     */
    public String deeplink;
    public String ldpUrl;

    public BaseAdView(Context context) {
        super(context);
        this.adType = 1;
    }

    public final void bindAdData(CustomPlatData platData, final AdxResponseBean bean) {
        if (platData != null) {
            try {
                this.adType = AdViewHelper.pickRandomValue(platData);
                // isHot is a Boolean, so null counts as not clickable instead of throwing on
                // unboxing.
                this.clickable = Boolean.TRUE.equals(platData.isHot);
                // adType and clickable are already set at this point, so a null bean changes only
                // those two, while a null platData changes nothing even when the bean is non-null.
                if (bean == null) {
                    return;
                }

                this.deeplink = bean.getDeeplink();
                this.ldpUrl = bean.getLdp();
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        }
    }

    public void prepareView() {
        try {
            release();
            try {
                // Nested try: if clearing the listener or posting TaskRunnable fails, the failure
                // is reported and the cleanup task below is still posted.
                AdManagerHolder.getInstance().setListener(null);
                MainThreadPoster.post((Runnable) (new TaskRunnable(this)));
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }

            // Posted after TaskRunnable and outside the inner try, so a failure in that step does
            // not stop it.
            MainThreadPoster.post((Runnable) (new ViewCleanupTask(this)));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public void setVideoVolumeView(FrameLayout videoVolumeLayout) {
        try {
            if (this.videoView instanceof PubVideoView) {
                AdViewHelper.bindVolumeLayout(this.videoView, videoVolumeLayout);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public final void bindVideoModel(VideoModel videoModel, ImageView mIconView, LinearLayout privacyLayout, TextView mTitleView, TextView mDescriptionView, CustomButton mCtaButton) {
        try {
            if (this.videoView instanceof PubVideoView) {
                if (videoModel != null) {
                    // Each view is shown only when both the view and its field are present;
                    // otherwise its visibility is left as it was, not hidden, so a view reused
                    // from an earlier ad keeps its old state.
                    if (mIconView != null && !TextUtils.isEmpty((CharSequence) videoModel.getIconUrl())) {
                        mIconView.setVisibility(View.VISIBLE);
                        String adImageUrl = videoModel.getIconUrl();
                        HttpRequestUtil.loadImage((ImageView) mIconView, (ImageLoadListener) (new EmptyImageLoadListener()), adImageUrl, false);
                    }

                    // The privacy layout is shown whenever a model is present, whatever its fields
                    // hold.
                    if (privacyLayout != null) {
                        privacyLayout.setVisibility(View.VISIBLE);
                    }

                    if (mTitleView != null && !TextUtils.isEmpty((CharSequence) videoModel.getTitle())) {
                        String title = videoModel.getTitle();
                        mTitleView.setText((CharSequence) title);
                        mTitleView.setVisibility(View.VISIBLE);
                    }

                    if (mDescriptionView != null && !TextUtils.isEmpty((CharSequence) videoModel.getDes())) {
                        mDescriptionView.setText((CharSequence) videoModel.getDes());
                        mDescriptionView.setVisibility(View.VISIBLE);
                    }

                    if (mCtaButton != null) {
                        // This path always uses the fixed learn-more string and reads no
                        // call-to-action text from the model.
                        mCtaButton.setText((CharSequence) this.getResources().getString(R.string.pub_custom_ad_learn_more));
                    }
                }

            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public final void bindNativeBean(AdxResponseBean nativeAd, ImageView mIconView, LinearLayout privacyLayout, TextView mTitleView, TextView mDescriptionView, Button mCtaButton) {
        try {
            // Only responses flagged native that also carry a non-null native bean are bound;
            // anything else leaves the views unchanged.
            if (nativeAd != null && nativeAd.isNative()) {
                PubNativeBean nativeAdExt = nativeAd.getNativeBean();
                if (nativeAdExt != null) {
                    // getIcon() is checked for null before getUrl() is called, so a bean without
                    // an icon skips the image load.
                    if (mIconView != null && nativeAdExt.getIcon() != null && !TextUtils.isEmpty(nativeAdExt.getIcon().getUrl())) {
                        mIconView.setVisibility(View.VISIBLE);
                        String adImageUrl = nativeAdExt.getIcon().getUrl();
                        HttpRequestUtil.loadImage((ImageView) mIconView, (ImageLoadListener) (new EmptyAdListener()), adImageUrl, false);
                    }

                    if (privacyLayout != null) {
                        privacyLayout.setVisibility(View.VISIBLE);
                    }

                    if (mTitleView != null && !TextUtils.isEmpty((CharSequence) nativeAdExt.getTitle())) {
                        mTitleView.setText((CharSequence) nativeAdExt.getTitle());
                        mTitleView.setVisibility(View.VISIBLE);
                    }

                    if (mDescriptionView != null && !TextUtils.isEmpty((CharSequence) nativeAdExt.getDescription())) {
                        mDescriptionView.setText((CharSequence) nativeAdExt.getDescription());
                        mDescriptionView.setVisibility(View.VISIBLE);
                    }

                    if (mCtaButton != null) {
                        // Uses the bean's call-to-action text when it has one and otherwise falls
                        // back to the learn-more string, so an empty call to action shows the same
                        // label as a video ad.
                        if (!TextUtils.isEmpty((CharSequence) nativeAdExt.getCallToAction())) {
                            mCtaButton.setText((CharSequence) nativeAdExt.getCallToAction());
                        } else {
                            mCtaButton.setText((CharSequence) this.getResources().getString(R.string.pub_custom_ad_learn_more));
                        }
                    }
                }

            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    /**
     * Subclasses set the button label themselves; nothing in this class calls it.
     */
    public abstract void updateLearnMoreText();
}
