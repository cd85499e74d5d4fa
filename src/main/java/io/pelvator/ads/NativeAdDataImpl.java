/*
 * Adapts an ADX response to the NativeAdData interface. The constructor copies text, image URLs
 * and links out of the response, and the media view is the NativeAdContainer given to it.
 * registerClickView replaces any earlier CustomNativeExposure with one for the new views, so only
 * the latest registration tracks exposure and clicks. destroy hands container cleanup to the main
 * thread.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.bean.NativeResBean;
import io.pelvator.ads.api.bean.PubNativeBean;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

import java.util.List;

public final class NativeAdDataImpl implements NativeAdData {
    /**
     * Stays "-1" unless the response is native ("2") or video ("1").
     */
    public String nativeAdType = "-1";
    public String imgUrl;
    public NativeAdContainer mediaContainer;
    public String deeplink;
    public String ldp;
    public String iconUrl;
    public String title;
    public String des;
    public String callToAction;
    public String advertiserName;
    /**
     * Passed to the container on each registerClickView call.
     */
    public CallbackWrapper showListener;
    /**
     * The exposure and click tracker from the latest registerClickView, or null before the first
     * call.
     */
    public CustomNativeExposure clickHandler;

    @Override
    public String getNativeAdType() {
        return this.nativeAdType;
    }

    @Override
    public String getImgUrl() {
        return this.imgUrl;
    }

    public NativeAdDataImpl(NativeAdContainer container, AdxResponseBean adxResponse) {
        try {
            this.mediaContainer = container;
            if (adxResponse != null) {
                PubNativeBean nativeBean;
                // Native takes precedence, so a response for which isNative is true is never read
                // as video.
                if (adxResponse.isNative()) {
                    nativeBean = adxResponse.getNativeBean();
                    this.nativeAdType = "2";
                    if (nativeBean != null) {
                        NativeResBean.NativeBean.AssetsBean.ImgBean imgBean = nativeBean.getImg();
                        NativeResBean.NativeBean.AssetsBean.ImgBean icon = nativeBean.getIcon();
                        // An empty image URL leaves imgUrl null, while the icon URL is copied
                        // whatever it holds.
                        if (imgBean != null && !TextUtils.isEmpty(imgBean.getUrl())) {
                            this.imgUrl = imgBean.getUrl();
                        }

                        if (icon != null) {
                            this.iconUrl = icon.getUrl();
                        }

                        this.title = nativeBean.getTitle();
                        this.des = nativeBean.getDescription();
                        this.callToAction = nativeBean.getCallToAction();
                        // A missing or empty call to action falls back to "Learn More", and video
                        // ads always use that text.
                        if (TextUtils.isEmpty(this.callToAction)) {
                            this.callToAction = "Learn More";
                        }

                        this.advertiserName = nativeBean.getAdvertiserName();
                    }
                } else if (adxResponse.isVideo()) {
                    VideoModel videoBean = adxResponse.getVideoModel();
                    this.nativeAdType = "1";
                    if (videoBean != null) {
                        this.iconUrl = videoBean.getIconUrl();
                        this.title = videoBean.getTitle();
                        this.des = videoBean.getDes();
                        this.callToAction = "Learn More";
                        this.advertiserName = videoBean.getAdvertiser();
                    }
                }

                // Links are read for any non-null response, including one that is neither native
                // nor video.
                this.deeplink = adxResponse.getDeeplink();
                this.ldp = adxResponse.getLdp();
            }

        } catch (Throwable e) {
            // An exception keeps the fields set so far, and the rest stay at their defaults.
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void registerClickView(Activity activity, ViewGroup clickViews, List viewList, List twoList) {
        try {
            // The container receives the current showListener before tracking is rebound.
            if (this.mediaContainer != null) {
                this.mediaContainer.setCustomNativeShowListener(this.showListener);
            }

            CustomNativeExposure handler = this.clickHandler;
            if (handler != null) {
                // Release the previous exposure tracking before binding new views
                try {
                    handler.unregisterListeners();
                    if (handler.lifecycleListener != null) {
                        PubActivityLifecycle.getInstance();
                        ActivityVisibilityCallbacks task = handler.lifecycleListener;
                        if (task != null) {
                            try {
                                // Unregistering from the Application stops the old listener from
                                // receiving further activity lifecycle events.
                                ContextUtils.getApplication().unregisterActivityLifecycleCallbacks(task);
                            } catch (Throwable e) {
                                CrashHandler.reportException(e);
                            }
                        }
                        handler.lifecycleListener = null;
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                this.clickHandler = null;
            }

            // The new tracker gets an AdDestroyer for this object. If its construction throws,
            // clickHandler stays null.
            this.clickHandler = new CustomNativeExposure(activity, clickViews, viewList, twoList, new AdDestroyer(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            // Container release is posted as a MediaContainerReleaseTask instead of running here.
            MainThreadPoster.post(new MediaContainerReleaseTask(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public String getAdvertiserName() {
        return this.advertiserName;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getCallToAction() {
        return this.callToAction;
    }

    @Override
    public String getDes() {
        return this.des;
    }

    @Override
    public String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public View getMediaView() {
        // The container itself is the media view, or null if none was given.
        return this.mediaContainer;
    }
}
