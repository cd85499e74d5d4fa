/*
 * Builds and uploads a platform bid event for one ad source when run. Price and platform fields
 * come from the AdSource and fall back to empty or zero when it is null. The second price given at
 * construction is added, and EventUploader sends the JSON with type 6.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * 平台竞价事件通知上报
 */
public final class BidReportTask implements Runnable {
    public final AdSource adSource;
    public final AdSourceInfo adInfo;
    public final double secondPrice;

    public BidReportTask(AdSource adSource, AdSourceInfo adSourceInfo, double secondPrice) {
        super();
        this.adSource = adSource;
        adInfo = adSourceInfo;
        this.secondPrice = secondPrice;
    }

    @Override
    public final void run() {
        try {
            AdSource adSource = this.adSource;
            CustomPlatDataBase data = null;
            // This local adInfo holds the platform's ConfigItem and hides the field of the same
            // name, which is read below as this.adInfo.
            ConfigItem adInfo = null;
            String plat = "";
            double ecpm = 0;
            double finalPrice = 0;
            double bidPrice = 0;
            if (adSource != null) {
                data = adSource.adapterConfig;
                plat = adSource.platId;
                ecpm = adSource.ecpm;
                finalPrice = adSource.finalPrice;
                bidPrice = adSource.bidPrice;
                AdSourceAdapter adSourceAdapter = adSource.platform;
                if (adSourceAdapter != null) {
                    adInfo = adSourceAdapter.getAdSource();
                }
            }
            JSONObject jsonObject = ReportJsonUtil.buildPlatformJson(this.adInfo, data, adInfo, "platBid", plat);
            if (jsonObject != null) {
                // The bid report sends result 0, while PlatFillReportTask sends 1.
                jsonObject.put("result", 0);
                jsonObject.put("second_price", secondPrice);
                jsonObject.put("sourcePrice", ecpm);
                jsonObject.put("finalPrice", finalPrice);
                jsonObject.put("bidPrice", bidPrice);
            }
            // The upload is called even when buildPlatformJson returned null.
            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
