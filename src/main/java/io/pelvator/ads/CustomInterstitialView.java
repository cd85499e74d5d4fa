/*
 * Lays out a self-rendered interstitial ad. initView inflates the layout into this view, moves the
 * supplied media view into the container and fills icon, title, description and button from the ad
 * data. Web ads in a PubWebView hide the install button, and video ads get a learn-more label and
 * a volume control. Clicks on the root, the main media area, the install button and the close
 * button go to forwarders or to the BannerEventListener. That listener is read at click time, so
 * it may be set after initView.
 */
package io.pelvator.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.view.CustomButton;
import io.pelvator.ads.api.view.CustomClosedImage;
import io.pelvator.ads.api.view.CustomDesTextView;
import io.pelvator.ads.api.view.CustomTitleTextView;
import io.pelvator.ads.api.view.IconImage;
import io.pelvator.ads.base.log.PubLog;

/**
 * description：自渲染插屏广告View自定义布局
 */
public final class CustomInterstitialView extends BaseAdView {
    public FrameLayout rootView;
    public FrameLayout containerView;
    public CustomButton installButton;
    public CustomClosedImage closeButton;
    /**
     * While null, clicks on the install and close buttons do nothing.
     */
    public BannerEventListener listener;
    public FrameLayout volumeView;

    public CustomInterstitialView(Context context) {
        super(context);
        try {
            // A failure while registering the exposure forwarder is only reported.
            setAdExposureListener(new AdEventForwarder(this));
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * A null view returns before anything is inflated, which leaves this view empty. Custom data,
     * when given, is bound before adType is read for the layout choice.
     */
    public final void initView(CustomPlatData custom, View view, AdxResponseBean adData) {
        try {
            videoView = view;
            if (videoView == null) {
                return;
            }
            if (custom != null) {
                bindAdData(custom, adData);
            }
            PubLog.logMessage("CustomInterstitialView initView admodel=" + adType);
            if (adType != 30) {
                // attachToRoot true adds the inflated layout as children of this view, so the
                // findViewById calls below search it.
                LayoutInflater.from(getContext()).inflate(R.layout.p_interstitail_vertical, this, true);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.p_interstitail_vertical, this, true);
            }
            this.rootView = findViewById(R.id.p_ad_root);
            this.containerView = findViewById(R.id.p_ad_container);
            IconImage iconImage = findViewById(R.id.p_ad_icon);
            LinearLayout titleDes = findViewById(R.id.p_ad_title_desc);
            CustomTitleTextView titleTxt = findViewById(R.id.p_ad_title);
            CustomDesTextView desTxt = findViewById(R.id.p_ad_desc);
            installButton = findViewById(R.id.p_ad_install_btn);
            closeButton = findViewById(R.id.p_ad_close);
            volumeView = findViewById(R.id.p_ad_volume);
            // The info views show the video model's or the native bean's icon, title and text.
            bindVideoModel(adData != null ? adData.getVideoModel() : null, iconImage, titleDes, titleTxt, desTxt, installButton);
            bindNativeBean(adData, iconImage, titleDes, titleTxt, desTxt, installButton);
            // A view can have only one parent, and addView throws if it already has one, so the
            // media view is detached from its old parent first.
            ViewUtils.removeFromParent(videoView);
            if (containerView != null) {
                // Earlier content is cleared, so the container holds only this media view.
                containerView.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                videoView.setLayoutParams(layoutParams);
                containerView.addView(videoView);
            }
            if (adData != null) {
                if (adData.isWeb()) {
                    try {
                        // The install button is hidden only when the media view really is a
                        // PubWebView.
                        if (videoView instanceof PubWebView) {
                            if (installButton != null) {
                                installButton.setVisibility(GONE);
                            }
                        }
                    } catch (Throwable error) {
                        CrashHandler.reportException(error);
                    }
                } else {
                    if (adData.isVideo()) {
                        updateLearnMoreText();
                        setVideoVolumeView(volumeView);
                    }
                }
                // The root becomes clickable only when clickable is set.
                if (rootView != null && clickable) {
                    rootView.setOnClickListener(new AdClickListener(this));
                }
            }
            try {
                // Clicks on a MainUiControl's main area are forwarded through
                // PlayerEventForwarder.
                if (videoView instanceof MainUiControl) {
                   ((MainUiControl)videoView).setMianUIClick(new PlayerEventForwarder(this));
                }
            } catch (Throwable throwable) {
                CrashHandler.reportException(throwable);
            }
            if (installButton != null) {
                // The install button forwards deeplink and ldpUrl to the listener.
                installButton.setOnClickListener(view1 -> {
                    try {
                        if (listener != null) {
                            listener.onClick(deeplink, ldpUrl);
                        }
                    } catch (Throwable err) {
                        CrashHandler.reportException(err);
                    }
                });
            }
            if (closeButton != null) {
                // The close button only notifies the listener; any closing is left to it.
                closeButton.setOnClickListener(view1 -> {
                    try {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    } catch (Throwable err) {
                        CrashHandler.reportException(err);
                    }
                });
            }
        } catch (Throwable error) {
            CrashHandler.reportException(error);
        }
    }

    @Override
    public final void updateLearnMoreText() {
        try {
            if (installButton != null) {
                installButton.setText(getResources().getString(R.string.pub_custom_ad_learn_more));
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }

    }

    public void setCustomInterstitialShowListener(BannerEventListener listener) {
        this.listener = listener;
    }

}
