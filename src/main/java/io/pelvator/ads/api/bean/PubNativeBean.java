/*
 * Flattens a parsed native response into display fields and tracker lists, then reports the
 * outcome through a NativeSuccessCallback. parseBid walks the assets and collects title, icon,
 * main image, description, call-to-action and advertiser name by asset type. It gathers impression
 * URLs from the event trackers and imp trackers, and click URLs and links from the link object,
 * and only then decides success or failure. A main image is required: without one the load fails
 * even if every other field was found. The getters return null, or the empty title, until parseBid
 * has filled them.
 */
package io.pelvator.ads.api.bean;

import io.pelvator.ads.AdBaseError;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.LoadResultAdapter;
import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;
import java.util.List;

public class PubNativeBean extends NativeResBean {

    private List<String> clickTracking;
    private String url;
    private String fallback;

    private NativeBean.AssetsBean.ImgBean icon;
    private NativeBean.AssetsBean.ImgBean img;

    private String title = "";
    private String description;

    private String callToAction;
    private String advertiserName;



    private List<String> impTracking;
    /**
     * Type codes compared against image and data assets. iconType and adAdvertiserType share the
     * value 1 but are checked against different asset kinds (image versus data), so they do not
     * collide.
     */
    private final int imgType = 3,iconType = 1,desType = 2,callToActionType = 12,adAdvertiserType = 1;

    public NativeBean.AssetsBean.ImgBean getIcon() {
        return icon;
    }

    public NativeBean.AssetsBean.ImgBean getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImpTracking() {
        return impTracking;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
    public String getFallback(){
        return fallback;
    }
    public String getUrl() {
        return url;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }


    /**
     * The tracker lists are recreated on each call, but the scalar fields are not reset, so a
     * second call keeps earlier values for any asset the new response lacks. Every throwable,
     * including a failed cast of adResultListener, is caught and reported to CrashHandler.
     */
    public void parseBid(BidResultCallback adResultListener)  {
        try {
            impTracking=new ArrayList<>();
            clickTracking=new ArrayList<>();
            NativeBean nativeX = getNativeX();
            if (nativeX != null) {
                List<NativeBean.AssetsBean> assets = nativeX.getAssets();
                //解析ASSETS
                if (nativeX.getAssets() != null && nativeX.getAssets().size() > 0) {
                    // Assets are read in order and a later asset of the same type overwrites an
                    // earlier one. For example, image assets of type 1 and then type 3 set icon
                    // and img, and a further type-3 image would replace img.
                    for (NativeBean.AssetsBean assetsBean : assets) {
                        if (assetsBean != null) {
                            NativeBean.AssetsBean.TitleBean nativeTitle = assetsBean.getTitle();
                            if (nativeTitle != null) {
                                title = nativeTitle.getText();
                            }
                            NativeBean.AssetsBean.ImgBean nativeImg = assetsBean.getImg();
                            if (nativeImg != null) {
                                if (iconType == nativeImg.getType()) {
                                    icon = nativeImg;
                                }

                                if (imgType == nativeImg.getType()) {
                                    img = nativeImg;
                                }
                            }
                            NativeBean.AssetsBean.DataBean data = assetsBean.getData();
                            if (data != null) {
                                if (desType == data.getType()) {
                                    description = data.getValue();
                                }
                                if (callToActionType == data.getType()) {
                                    callToAction = data.getValue();
                                }
                                if (adAdvertiserType == data.getType()) {
                                    advertiserName = data.getValue();
                                }
                            }
                        }
                    }
                }

                //解析eventtrackers

                List<NativeBean.EventtrackersBean> eventtrackers = nativeX.getEventtrackers();
                if (eventtrackers != null&&!eventtrackers.isEmpty()) {
                    for (int i=0;i<eventtrackers.size();i++){
                        NativeBean.EventtrackersBean trackersBean=eventtrackers.get(i);
                        if (trackersBean!=null) {
                            // Event tracker URLs are appended first, then the plain imp trackers
                            // further down. A null URL is added as it is.
                            String url = trackersBean.getUrl();
                            if (impTracking != null) {
                                impTracking.add(url);
                            }
                        }
                    }
                }

                List<String> imptrackers = nativeX.getImptrackers();
                if (imptrackers != null&&!imptrackers.isEmpty()) {
                    impTracking.addAll(imptrackers);
                }
                NativeBean.LinkBean link = nativeX.getLink();
                //点击相关 包括：点击地址、重定向地址、deeplink、点击上报
                if (link != null) {
                    // Click trackers come only from the link object. url and fallback are later
                    // split into deeplink and landing page by
                    // NativeSuccessCallback.onNativeSuccess.
                    if(link.getClicktrackers()!=null&&!link.getClicktrackers().isEmpty())
                        clickTracking.addAll(link.getClicktrackers());
                    url = link.getUrl();
                    fallback = link.getFallback();

                }
                // Success depends solely on an image asset of type 3; title, description and icon
                // may all be missing.
                if (img!=null){
                    if (adResultListener!=null)
                        ((NativeSuccessCallback)adResultListener).onNativeSuccess();

                }else {
                    // The failure path also needs adResultListener to be a NativeSuccessCallback
                    // whose listener is a LoadResultAdapter.
                    if (adResultListener!=null) {
                        AdBaseError error = new AdBaseError(AdBaseError.LOAD_IMAGE_ERROR.errorCode, "imageview is null");
                        NativeSuccessCallback callback = (NativeSuccessCallback) adResultListener;
                        PubLog.e("parseBid  IMAGE  onResultFail" + error.errorCode + " " + error.errorMessage);
                        ResultCallback listener = callback.listener;
                        if (listener != null) {
                            ((LoadResultAdapter) listener).onResultFail(error);
                        }
                    }
                }
            } else if (adResultListener != null) {
                AdBaseError error = new AdBaseError(AdBaseError.ADX_NATIVE_EXCEPTION.errorCode, "native is null");
                ResultCallback listener = ((NativeSuccessCallback) adResultListener).listener;
                if (listener != null) {
                    ((LoadResultAdapter) listener).onResultFail(error);
                }
            }
        }
        catch (Throwable e){
            CrashHandler.reportException(e);
        }
    }
}
