/*
 * Builds the banner ad view. The constructor hooks an exposure listener. initView picks a layout
 * from the slot size, moves the rendered view into the layout's container, binds icon, title, text
 * and install button from the response, then wires the clicks. The install and close buttons call
 * showListener, which setCustomBannerShowListener sets. The listener is read at click time, so it
 * may be set after initView. A failure partway is reported and leaves the view partly built.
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
 * The banner (express) ad view: the rendered ad in the p_banner_* layout that fits the slot size,
 * with its info views, the install button and the close button.
 */
public final class OpenAdSource extends BaseAdView {
    public AdShowListener showListener;

    public OpenAdSource(Context context) {
        super(context);
        try {
            // A throw here is reported, so construction still finishes without an exposure
            // listener.
            setAdExposureListener(new OverlayActionListener(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The layout for a slot of width x height dp: 300x250, 320x90, 728x90, else 320x50.
     */
    public static int layoutFor(int width, int height) {
        // Height is checked first, so 728x250 still gets 300x250. For example, 728x90 goes to
        // 728_90, 320x100 to 320_90 and 320x60 to 320_50.
        if (height >= 250) {
            return R.layout.p_banner_300_250;
        }
        if (width >= 728) {
            return R.layout.p_banner_728_90;
        }
        return height >= 90 ? R.layout.p_banner_320_90 : R.layout.p_banner_320_50;
    }

    public final void initView(CustomPlatData platData, View view, AdxResponseBean adData) {
        try {
            // The field is assigned before the null check, so a null view still replaces any
            // earlier one.
            videoView = view;
            if (view == null) {
                return;
            }
            if (platData != null) {
                bindAdData(platData, adData);
            }
            // Without plat data no size is known, so the smallest layout is used.
            int layout = platData != null ? layoutFor(platData.adWidth, platData.adHeight) : R.layout.p_banner_320_50;
            PubLog.logMessage("CustomBannerView initView admodel=" + adType);
            LayoutInflater.from(getContext()).inflate(layout, this, true);
            FrameLayout rootView = findViewById(R.id.p_ad_root);
            FrameLayout containerView = findViewById(R.id.p_ad_container);
            IconImage iconImage = findViewById(R.id.p_ad_icon);
            LinearLayout titleDes = findViewById(R.id.p_ad_title_desc);
            CustomTitleTextView titleTxt = findViewById(R.id.p_ad_title);
            CustomDesTextView desTxt = findViewById(R.id.p_ad_desc);
            CustomButton installButton = findViewById(R.id.p_ad_install_btn);
            CustomClosedImage closeButton = findViewById(R.id.p_ad_close);
            FrameLayout volumeView = findViewById(R.id.p_ad_volume);
            // The rendered view is detached from any former parent first, because addView throws
            // if the view already has a parent.
            ViewUtils.removeFromParent(view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            containerView.addView(view);
            bindVideoModel(adData != null ? adData.getVideoModel() : null, iconImage, titleDes, titleTxt, desTxt, installButton);
            bindNativeBean(adData, iconImage, titleDes, titleTxt, desTxt, installButton);
            // Video ads get the volume control. Non-video ads that are not native hide the install
            // button, and native ones keep it.
            if (adData != null && adData.isVideo()) {
                setVideoVolumeView(volumeView);
            } else if (adData == null || !adData.isNative()) {
                installButton.setVisibility(GONE);
            }
            if (clickable) {
                rootView.setOnClickListener(new ShowClickListener(this));
            }
            installButton.setOnClickListener(v -> {
                if (showListener != null) {
                    showListener.onClick(deeplink, ldpUrl);
                }
            });
            closeButton.setOnClickListener(v -> {
                if (showListener != null) {
                    showListener.onClose();
                }
            });
            if (view instanceof MainUiControl) {
                ((MainUiControl) view).setMianUIClick(new AdLoadCallbackImpl(this));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setCustomBannerShowListener(AdShowListener listener) {
        this.showListener = listener;
    }

    /**
     * Left empty, so the install button keeps whatever text the layout and bindings gave it.
     */
    @Override
    public void updateLearnMoreText() {
    }
}
