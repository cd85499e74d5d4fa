/*
 * Builds a native feed ad inside this view. initView binds the ad data, inflates the template
 * chosen by layoutFor for adType, moves the given media view into the template's container, fills
 * the icon, title, description and install button, and wires clicks to the AdStateListener set
 * through setCustomNativeShowListener. Exposure events go to a BannerEventForwarder set in the
 * constructor, so they have a target from the first attach.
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
 * The native express (feed) ad view: the rendered ad in one of the p_feed_* templates, picked by
 * the slot's ad model, with its info views, the call-to-action and the close button.
 */
public final class CustomNativeView extends BaseAdView {
    public AdStateListener adListener;

    public CustomNativeView(Context context) {
        super(context);
        try {
            // Installed at construction so exposure callbacks have a target before the view is
            // first attached.
            setAdExposureListener(new BannerEventForwarder(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The feed template for an ad model: 1 top image, 2 left image, 3 left text, 4 top text, 5
     * text over the media.
     */
    public static int layoutFor(int adType) {
        // Any value other than 2 to 5, including 0 and 1, falls back to the top-image template;
        // for example adType 5 gives p_feed_text_float.
        switch (adType) {
            case 2:
                return R.layout.p_feed_left_image;
            case 3:
                return R.layout.p_feed_left_text;
            case 4:
                return R.layout.p_feed_top_text;
            case 5:
                return R.layout.p_feed_text_float;
            default:
                return R.layout.p_feed_top_image;
        }
    }

    public final void initView(CustomPlatData platData, View view, AdxResponseBean adData) {
        try {
            // videoView is set even when view is null, so a null call clears the previous media
            // view reference before returning.
            videoView = view;
            if (view == null) {
                return;
            }
            if (platData != null) {
                // adType is read for the template only after bindAdData has run.
                bindAdData(platData, adData);
            }
            PubLog.logMessage("CustomNativeView initView admodel=" + adType);
            // Inflating with attachToRoot true adds the template's views as children of this view,
            // which is why the findViewById calls below find them here.
            LayoutInflater.from(getContext()).inflate(layoutFor(adType), this, true);
            FrameLayout rootView = findViewById(R.id.p_ad_root);
            FrameLayout containerView = findViewById(R.id.p_ad_container);
            IconImage iconImage = findViewById(R.id.p_ad_icon);
            LinearLayout titleDes = findViewById(R.id.p_ad_title_desc);
            CustomTitleTextView titleTxt = findViewById(R.id.p_ad_title);
            CustomDesTextView desTxt = findViewById(R.id.p_ad_desc);
            CustomButton installButton = findViewById(R.id.p_ad_install_btn);
            CustomClosedImage closeButton = findViewById(R.id.p_ad_close);
            FrameLayout volumeView = findViewById(R.id.p_ad_volume);
            // The media view is detached from any previous parent first, because Android refuses
            // to add a view that already has a parent.
            ViewUtils.removeFromParent(view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            containerView.addView(view);
            // bindVideoModel runs before bindNativeBean on the same views; a null adData passes
            // null to both.
            bindVideoModel(adData != null ? adData.getVideoModel() : null, iconImage, titleDes, titleTxt, desTxt, installButton);
            bindNativeBean(adData, iconImage, titleDes, titleTxt, desTxt, installButton);
            // The volume control is set only for video ads; for other ads volumeView is left
            // untouched.
            if (adData != null && adData.isVideo()) {
                setVideoVolumeView(volumeView);
            }
            // adListener and clickable are read at click time, so a listener set after initView
            // still receives clicks, and nothing fires while clickable is false.
            View.OnClickListener click = v -> {
                if (adListener != null && clickable) {
                    adListener.onAdClick(deeplink, ldpUrl);
                }
            };
            // The root and the install button share one handler, so both report the same deeplink
            // and landing page.
            rootView.setOnClickListener(click);
            installButton.setOnClickListener(click);
            // Closing only notifies adListener; the view itself stays in place.
            closeButton.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            });
            // Media views that implement MainUiControl also route their own clicks through
            // NativeViewMediaClickCallback.
            if (view instanceof MainUiControl) {
                ((MainUiControl) view).setMianUIClick(new NativeViewMediaClickCallback(this));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setCustomNativeShowListener(AdStateListener listener) {
        this.adListener = listener;
    }

    /**
     * Overridden with no body, so calls to it change nothing in this view.
     */
    @Override
    public void updateLearnMoreText() {
    }
}
