/*
 * Holds one parsed ad-exchange response, and through parseBid extracts the first bid of the first
 * seat into flat fields and a ConfigItem. parseBid branches on the creative type. Banner markup
 * gets its price filled in and calls startPlay on the adapter's loader owner. Native markup is
 * parsed as JSON into a PubNativeBean, and video markup goes to the VAST parser; these two finish
 * through success callbacks bound to this bean. The package-private static setters let code in
 * this package fill trackers, landing page, deeplink and the video model later, so those getters
 * can return null until then.
 */
package io.pelvator.ads.api.bean;

import android.text.TextUtils;

import io.pelvator.ads.AdBaseError;
import io.pelvator.ads.ConfigItem;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.HttpRequestUtil;
import io.pelvator.ads.LoadResultAdapter;
import io.pelvator.ads.TrackingUtils;
import io.pelvator.ads.VastMarkupParser;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示广告信息
 */
public class AdxResponseBean extends ResponseServiceBean{

    /**
     * 素材类型 （1：banner，2：native，3：video）
     */
    private int cType = -1;
    /**
     * parseBid sets one of isNative, isVideo and isWeb to match cType 2, 3 or 1; all stay false
     * when the type is unknown or the markup is empty.
     */
    private boolean isNative;
    /**
     * Filled only for native creatives, from the JSON held in adm.
     */
    private PubNativeBean pubNativeBean;

    private boolean isVideo;
    private boolean isWeb;
    private VideoModel videoModel;
    /**
     * Raw markup of the chosen bid; empty until parseBid copies it.
     */
    private String adm = "";
    /**
     * Creative height and width, 0 until parsed; isVertical compares them.
     */
    private int h = 0;
    private int w = 0;
    //创意id
    private String crid;
    //数据源id
    private String dspId;

    private double bidPrice = 0.0;
    /**
     * Tracking URL lists stay null until parseBid or a static setter assigns them.
     */
    private List<String> impTrackers;//实例曝光跟踪

    private List<String> clickTrackers;//实例点击跟踪

    private String nurl;//成交通知

    private String lurl;//失败通知

    private String burl;//扣费通知

    //深度链接
    private String deeplink;
    //当前解析的广告
    private ResponseServiceBean.SeatbidBean.BidBean bidBean;
    //落地页
    private String ldp;
    //endcard 点击监测链接
    private List<String> endCardClickTrackers;

    //endcard 曝光监测链接
    private List<String> endCardImpTrackers;

    // 表示摇一摇相关的信息
    private ResponseServiceBean.SeatbidBean.BidBean.IListBean shakeBean;

    /**
     * These static package-private accessors read or write fields of a given bean for code in this
     * package; the setters store the reference as passed, without copying.
     */
    static PubNativeBean nativeBeanOf(AdxResponseBean bean) {
        return bean.pubNativeBean;
    }

    static void setClickTrackers(AdxResponseBean bean, List<String> clickTrackers) {
        bean.clickTrackers = clickTrackers;
    }

    static void setDeeplink(AdxResponseBean bean, String deeplink) {
        bean.deeplink = deeplink;
    }

    static void setEndCardClickTrackers(AdxResponseBean bean, List<String> endCardClickTrackers) {
        bean.endCardClickTrackers = endCardClickTrackers;
    }

    static void setEndCardImpTrackers(AdxResponseBean bean, List<String> endCardImpTrackers) {
        bean.endCardImpTrackers = endCardImpTrackers;
    }

    static void setImpTrackers(AdxResponseBean bean, List<String> impTrackers) {
        bean.impTrackers = impTrackers;
    }

    static void setLdp(AdxResponseBean bean, String ldp) {
        bean.ldp = ldp;
    }

    static void setVideoModel(AdxResponseBean bean, VideoModel videoModel) {
        bean.videoModel = videoModel;
    }

    /**
     * The bid chosen by parseBid, or null before it runs or when no bid is found.
     */
    public ResponseServiceBean.SeatbidBean.BidBean getBidBean() {
        return bidBean;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public String getBurl() {
        return burl;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public String getCrid() {
        return crid;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDspId() {
        return dspId;
    }

    public List<String> getEndCardClickTrackers() {
        return endCardClickTrackers;
    }

    public List<String> getEndCardImpTrackers() {
        return endCardImpTrackers;
    }

    public int getH() {
        return h;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public String getLdp() {
        return ldp;
    }

    public String getLurl() {
        return lurl;
    }

    public PubNativeBean getNativeBean() {
        return pubNativeBean;
    }

    public String getNurl() {
        return nurl;
    }

    public ResponseServiceBean.SeatbidBean.BidBean.IListBean getShakeBean() {
        return shakeBean;
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public int getW() {
        return w;
    }

    public int getcType() {
        return cType;
    }

    /**
     * True once parseBid has found an ext entry of type 1.0.
     */
    public boolean isHaveShake() {
        return shakeBean != null;
    }

    public boolean isNative() {
        return isNative;
    }

    /**
     * Example: h=1920 and w=1080 give true; a square or landscape size, including the unparsed
     * 0x0, gives false.
     */
    public boolean isVertical() {
        return h >w;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isWeb() {
        return isWeb;
    }

    /**
     * 解析bid
     */
    public ConfigItem parseBid(final ResultCallback callback){

        // The returned item is null only if creating it throws; otherwise it comes back even when
        // no bid is found, holding just the fields set before parsing stopped.
        ConfigItem configItem = null;
        try{
            configItem = new ConfigItem();
            PubLog.logMessage("parseBid");
            //获取广告位
            List<SeatbidBean> seatbid = getSeatbid();
            // Only the first seat and its first bid are used; any others are ignored, and a null
            // or empty list leaves every field unset.
            if (seatbid != null && seatbid.size() > 0) {
                //取第一个广告位
                SeatbidBean seatbidBean = seatbid.get(0);
                if (seatbidBean != null) {
                    //获取广告
                    List<SeatbidBean.BidBean> bid = seatbidBean.getBid();
                    if (bid != null && bid.size() > 0) {
                        //取出广告列表中第一个广告
                        bidBean = bid.get(0);
                        if (bidBean != null) {
                            PubLog.logMessage("parseBid  bidBean");

                            adm = bidBean.getAdm();
                            w = bidBean.getW();
                            h = bidBean.getH();
                            //取出广告的类型
                            cType = bidBean.getcType();
                            bidPrice = bidBean.getPrice();//当前出价/cpm
                            dspId = bidBean.getDspId();
                            nurl = bidBean.getNurl();//成交通知 url
                            lurl = bidBean.getLurl();//失败通知
                            burl = bidBean.getBurl();//扣费通知
                            crid = bidBean.getCrid();
                            // The ConfigItem reuses the creative id as key, the DSP id as url and
                            // cType as type.
                            configItem.key = crid;
                            configItem.url = dspId;

                            configItem.type = cType;

                            if (bidBean.getExt() != null) {
                                List<SeatbidBean.BidBean.IListBean> iList = bidBean.getExt().getIList();
                                if (iList != null && !iList.isEmpty()) {
                                    for (SeatbidBean.BidBean.IListBean iListBean : iList) {
                                        if (iListBean != null) {
                                            // The first non-null ext entry whose type equals 1.0
                                            // becomes the shake bean; the break skips any later
                                            // match.
                                            if (1.0 == iListBean.getType()) {
                                                shakeBean = iListBean;
                                                break;
                                            }
                                        }

                                    }
                                }

                            }


                            // Null or empty markup skips all type branches and reports ADM_NULL.
                            if (!TextUtils.isEmpty(adm)) {
                                PubLog.logMessage("parseBid  bidBean  cType=" + cType);

                                switch (cType) {
                                    case 1: {
                                        configItem.name = "banner";

                                        isWeb = true;
                                        // The price placeholder in the markup is filled from
                                        // bidPrice and written back to the bid, while the adm
                                        // field keeps the original text.
                                        String webAdm = TrackingUtils.replacePrice(adm, bidPrice);
                                        bidBean.setAdm(webAdm);

                                        PubLog.logMessage("parseBid  bidBean  web :" + webAdm);

                                        // callback must be a LoadResultAdapter wherever it is
                                        // cast; another implementation throws ClassCastException,
                                        // which is only reported by a catch instead of producing a
                                        // result callback.
                                        if(callback!=null){
                                            final String html = bidBean.getAdm();
                                            LoadResultAdapter callback1 = (LoadResultAdapter) callback;
                                            try {
                                                if(PubLog.debugEnabled) {
                                                    PubLog.logMessage("CustomBaseLoadManager onResultHtmlSuccess");
                                                }
                                                // Playback is started through the adapter's loader
                                                // owner; a failure there is reported, but the
                                                // tracker lists below are still built.
                                                callback1.loader.owner.startPlay();
                                            }catch (Throwable throwable){
                                                CrashHandler.reportException(throwable);
                                            }

                                        }


                                        // Each list holds at most the single imp_link or clk_link,
                                        // and is empty but not null when that link is blank.
                                        List<String> impList = new ArrayList<>();
                                        List<String> clickList = new ArrayList<>();

                                        if(!TextUtils.isEmpty(bidBean.getImp_link())){
                                            impList.add(bidBean.getImp_link());
                                        }

                                        if(!TextUtils.isEmpty(bidBean.getClk_link())){
                                            clickList.add(bidBean.getClk_link());
                                        }

                                        impTrackers = impList;
                                        clickTrackers = clickList;

                                        break;
                                    }

                                    case 2: {
                                        PubLog.logMessage("parseBid  bidBean  native");

                                        //这里封装的对象是PubNativeBean
                                        try {
                                            configItem.name = "native";

                                            isNative = true;
                                            // The native markup is itself JSON; a parsed bean
                                            // continues in its own parseBid with a
                                            // NativeSuccessCallback bound to this bean, while a
                                            // null result or any Exception becomes
                                            // ADX_NATIVE_EXCEPTION.
                                            pubNativeBean = HttpRequestUtil.getGson().fromJson(adm, PubNativeBean.class);
                                            if (pubNativeBean != null) {
                                                pubNativeBean.parseBid(new NativeSuccessCallback(AdxResponseBean.this,callback));
                                            } else {
                                                PubLog.logMessage("parseBid  IMAGE  NativeBean is null");
                                                if(callback!=null) {
                                                    AdBaseError adBaseError = new AdBaseError(AdBaseError.ADX_NATIVE_EXCEPTION.errorCode, "pubNativeBean is null");
                                                    ((LoadResultAdapter) callback).onResultFail( adBaseError);
                                                }
                                            }
                                        } catch (Exception e) {
                                            PubLog.logMessage("parseBid  IMAGE   Exception="+e.getMessage());
                                            if(callback!=null){
                                                AdBaseError adBaseError = new AdBaseError(AdBaseError.ADX_NATIVE_EXCEPTION.errorCode,e.getMessage());
                                                ((LoadResultAdapter) callback).onResultFail(adBaseError);
                                            }
                                        }

                                        break;
                                    }

                                    case 3: {
                                        PubLog.logMessage("parseBid  bidBean  video");
                                        configItem.name = "video";

                                        isVideo = true;

                                        VastMarkupParser vastParser3 = new VastMarkupParser();
                                        // The VAST parser receives a VideoSuccessCallback bound to
                                        // this bean and the caller's callback; this branch reports
                                        // no result itself.
                                        vastParser3.parse(adm, new VideoSuccessCallback(AdxResponseBean.this,callback));
                                        break;
                                    }
                                    default: {
                                        // Any cType other than 1, 2 or 3 is reported as
                                        // ADX_MATERIAL_EXCEPTION.
                                        if(callback!=null) {

                                            AdBaseError adBaseError = new AdBaseError(AdBaseError.ADX_MATERIAL_EXCEPTION.errorCode,"MATERIAL type exception");
                                            ((LoadResultAdapter) callback).onResultFail(adBaseError);
                                        }
                                        break;
                                    }
                                }

                            } else {
                                if(callback!=null) {
                                    ((LoadResultAdapter) callback).onResultFail(AdBaseError.ADM_NULL);
                                }

                            }


                        }
                    }

                }
            }
        }catch (Throwable throwable){
            // Every throwable from parsing is reported and swallowed, so the caller gets a return
            // value rather than an exception.
            CrashHandler.reportException(throwable);
        }

        return configItem;
    }

}
