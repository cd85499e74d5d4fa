/*
 * Frame that hosts a native ad's media view. bindAd inflates the p_native_media layout into itself
 * and moves the media view into its p_ad_container slot. It also attaches a volume control for
 * video media and routes media clicks to a ContainerCallback. The frame keeps the deeplink and
 * landing page from the response, plus a show listener, which NativeAdDataImpl.registerClickView
 * sets.
 */
package io.pelvator.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import io.pelvator.ads.api.bean.AdxResponseBean;

public final class NativeAdContainer extends FrameLayout {

    public String ldp;
    public String deeplink;
    public View mediaView;
    public AdStateListener showListener;
    public FrameLayout container;
    public FrameLayout volumeView;

    private void setVideoVolumeView(AdxResponseBean response) {
        try {
            // Only a PubVideoView gets the volume layout bound to the p_ad_volume frame.
            if (this.mediaView instanceof PubVideoView) {
                AdViewHelper.bindVolumeLayout(this.mediaView, this.volumeView);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void bindAd(CustomPlatData adapterConfig, View mediaView, AdxResponseBean response) {
        try {
            this.mediaView = mediaView;
            // A null media view leaves the frame untouched apart from clearing mediaView.
            if (this.mediaView != null) {
                // Links are copied only when both the config and the response are present;
                // otherwise the earlier values stay.
                if (adapterConfig != null) {
                    if (response != null) {
                        this.deeplink = response.getDeeplink();
                        this.ldp = response.getLdp();
                    }
                }

                // With attachToRoot true, the inflated views are added directly to this frame, and
                // the child frames are then looked up by id.
                LayoutInflater.from(this.getContext()).inflate(R.layout.p_native_media, this, true);
                FrameLayout root = this.findViewById(R.id.p_ad_root);
                this.container = this.findViewById(R.id.p_ad_container);
                this.volumeView = this.findViewById(R.id.p_ad_volume);
                this.mediaView = mediaView;

                // The media view is detached from any previous parent first, since addView throws
                // if the view already has one.
                ViewUtils.removeFromParent(this.mediaView);

                if (this.container != null) {
                    this.container.removeAllViews();
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // 17 is Gravity.CENTER, so the media view is centred within the container.
                    layoutParams.gravity = 17;
                    this.mediaView.setLayoutParams(layoutParams);
                    this.container.addView(this.mediaView);
                }

                this.setVideoVolumeView(response);

                try {
                    // Media views implementing MainUiControl report their clicks back through a
                    // ContainerCallback on this frame.
                    if (this.mediaView instanceof MainUiControl) {
                        ((MainUiControl)this.mediaView).setMianUIClick(new ContainerCallback(this));
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public NativeAdContainer(Context context) {
        super(context, null, 0, 0);
    }

    public void setCustomNativeShowListener(AdStateListener showListener) {
        this.showListener = showListener;
    }

    public void destroyAd() {
        try {
            // Only the shared AdManagerHolder listener is cleared; the views stay attached.
            AdManagerHolder.getInstance().setListener(null);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
