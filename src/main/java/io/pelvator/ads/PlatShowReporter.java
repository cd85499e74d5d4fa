/*
 * Runnable that reports a platform show event. It reads the adapter config, platform id, three
 * prices and the ad source config from an AdSource, builds a platShow record with
 * ReportJsonUtil.buildPlatformJson, adds result, code, msg and the prices, and hands it to
 * EventUploader with type 6.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatShowReporter implements Runnable {


    public final AdSourceInfo requestParam;

    public PlatShowReporter(AdSource adInfo, AdSourceInfo requestParam , String code, String msg) {
        this.adInfo = adInfo;
        this.requestParam = requestParam;
        this.code = code;
        this.msg = msg;
    }

    public final AdSource adInfo;
    public final String code;
    public final String msg;

    @Override
    public final void run() {
        try {
            ConfigItem builder = null;
            double sourceBidprice = 0;
            double winBidprice = 0;
            double finalPrice = 0;
            String platId = "";
            CustomPlatDataBase build = null;
            // With a null adInfo, the report is still built with an empty platId, zero prices and
            // null configs.
            if (adInfo != null) {
                build = adInfo.adapterConfig;
                platId = adInfo.platId;
                sourceBidprice = adInfo.ecpm;
                winBidprice = adInfo.bidPrice;
                finalPrice = adInfo.finalPrice;
                AdSourceAdapter platform = adInfo.platform;
                builder = platform != null ? platform.getAdSource() : null;
            }
            JSONObject structure = ReportJsonUtil.buildPlatformJson(requestParam, build, builder, "platShow", platId);
            // result is always 1 for reports from this class; the outcome detail is carried by
            // code and msg.
            if (structure != null) {
                structure.put("result", 1);
                structure.put("code", code);
                structure.put("msg", msg);

                structure.put("sourcePrice", sourceBidprice);
                structure.put("finalPrice", winBidprice);
                structure.put("bidPrice", finalPrice);
            }
            EventUploader.uploadEvent(structure, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
