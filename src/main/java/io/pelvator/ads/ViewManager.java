/*
 * Builds the view for one ad response as an image view, a web view loaded with the bid's markup,
 * or a PubVideoView. adxResponse must be assigned before a load method runs: loadImageAd tolerates
 * null, while the other two throw inside their catch and report nothing. The context is held
 * weakly, so the manager does not keep it alive. The web path reports to the AdRenderListener
 * itself; the image and video paths hand this manager to AdViewHolder and VideoReadyCallback.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.bean.ResponseServiceBean;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ViewManager {
    public AdxResponseBean adxResponse;
    public AdRenderListener listener;
    public PubWebView webView;
    /**
     * Raw WeakReference, so each get() result is cast to Context.
     */
    public WeakReference contextRef;
    public ImageAdView imageView;
    public PubVideoView videoView;

    public ViewManager(Context context, AdRenderListener adRenderListener) {
        try {
            this.contextRef = new WeakReference<>(context);
            this.listener = adRenderListener;
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public final void loadImageAd() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ViewManger downImg");
            }
            // With no response, native bean or image, the list gets one empty string, so
            // loadImages still receives one entry.
            String url = "";
            if (this.adxResponse != null && this.adxResponse.getNativeBean() != null) {
                if (this.adxResponse.getNativeBean().getImg() != null) {
                    url = this.adxResponse.getNativeBean().getImg().getUrl();
                }
            }
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(url);
            if (this.adxResponse != null && PubLog.debugEnabled) {
                PubLog.logMessage("ViewManger downImg scale= ,ResponseLocalBean= " + this.adxResponse.getH() + " ,w " + this.adxResponse.getW());
            }
            this.imageView = new ImageAdView((Context) this.contextRef.get());
            this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.imageView.loadImages(arrayList, new AdViewHolder(this));
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public final void loadWebAd() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ViewManger downWeb");
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Built from the weak reference's current referent, which may be null once the context
            // is gone.
            this.webView = new PubWebView((Context) this.contextRef.get());
            this.webView.setLayoutParams(layoutParams);
            PubWebView pubWebView = this.webView;
            // Client setup failures are reported but do not stop the load.
            try {
                pubWebView.setWebViewClient(new PubWebViewClient(pubWebView));
                pubWebView.setWebChromeClient(new WebProgressChromeClient());
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
            WebSettings settings = this.webView.getSettings();
            // JavaScript and DOM storage are on for the ad markup, file access is off and mixed
            // content is always allowed; cache mode -1 is WebSettings.LOAD_DEFAULT.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            settings.setCacheMode(-1);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(false);
            // Only the first seat and its first bid are used; each missing level reports
            // ADX_WEB_EXCEPTION with its own message, and with no listener these cases return
            // silently.
            if (this.adxResponse.getSeatbid() != null && !this.adxResponse.getSeatbid().isEmpty()) {
                ResponseServiceBean.SeatbidBean seatbidBean = (ResponseServiceBean.SeatbidBean) this.adxResponse.getSeatbid().get(0);
                if (seatbidBean == null || seatbidBean.getBid() == null || seatbidBean.getBid().isEmpty()) {
                    if (this.listener != null) {
                        this.listener.onRenderFailure(new AdBaseError(AdBaseError.ADX_WEB_EXCEPTION.errorCode, "bid list null"));
                        return;
                    }
                    return;
                }
                ResponseServiceBean.SeatbidBean.BidBean bidBean = (ResponseServiceBean.SeatbidBean.BidBean) seatbidBean.getBid().get(0);
                if (bidBean == null) {
                    if (this.listener != null) {
                        this.listener.onRenderFailure(new AdBaseError(AdBaseError.ADX_WEB_EXCEPTION.errorCode, "no bid"));
                        return;
                    }
                    return;
                }
                int w = bidBean.getW();
                int h = bidBean.getH();
                String adm = bidBean.getAdm();
                // Sizing comes before the markup check, so the view is sized even when adm is
                // empty.
                this.webView.setWebSize(w, h);
                if (!TextUtils.isEmpty(adm)) {
                    // On success the web view itself is passed to the listener.
                    this.webView.setDataWeb(adm);
                    if (this.listener != null) {
                        this.listener.onRenderSuccess(this.webView);
                        return;
                    }
                    return;
                } else if (this.listener != null) {
                    this.listener.onRenderFailure(new AdBaseError(AdBaseError.ADX_WEB_EXCEPTION.errorCode, "adm null"));
                    return;
                } else {
                    return;
                }
            } else if (this.listener != null) {
                this.listener.onRenderFailure(new AdBaseError(AdBaseError.ADX_WEB_EXCEPTION.errorCode, "seat bean null"));
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }

    /**
     * z is passed as isOnline, so true streams and false downloads first; z2 is the mute flag. The
     * ready callback is set before setDataSource because the streaming path calls onVideoReady
     * inside it; a null video model throws and is only reported.
     */
    public final void initVideo(boolean z, boolean z2) {
        try {
            VideoModel videoModel = this.adxResponse.getVideoModel();
            String mediaUrl = videoModel.getMediaUrl();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ViewManger " + ("initVideoData isOnline=" + z));
            }
            this.videoView = new PubVideoView((Context) this.contextRef.get(), z);
            boolean hasEndCard = videoModel.isHasEndCard();
            this.videoView.setVideoReadyCallBack(new VideoReadyCallback(this));
            this.videoView.setDataSource(mediaUrl, hasEndCard, videoModel.getEndCardCreativeModel());
            // Scale mode and volume are applied after the source is set.
            this.videoView.setVideoScaleMode(3);
            this.videoView.setClosedVolumePlay(z2);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
