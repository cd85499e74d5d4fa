/*
 * Builds and uploads one price comparison event. When run, it reads the platform config, platId,
 * ecpm, bid price and final price from the AdSource, along with the platform's session record. It
 * builds the base JSON through ReportJsonUtil with the "platPix" label, adds the three prices, and
 * hands the result to EventUploader.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * 比价上报
 */
public final class PriceReportTask implements Runnable {
    public final AdSource priceInfo;
    public final AdSourceInfo sourceInfo;

    public PriceReportTask(AdSource priceInfo, AdSourceInfo sourceInfo) {
        this.priceInfo = priceInfo;
        this.sourceInfo = sourceInfo;
    }

    @Override
    public final void run() {
        try {
            CustomPlatDataBase adapterConfig = null;
            double sourcePrice = 0;
            double finalPrice = 0;
            String platId = "";
            double bidPrice = 0;
            ConfigItem sessionRecord = null;

            // With priceInfo null the report still goes out, with zero prices and an empty platId.
            if (priceInfo != null) {
                adapterConfig = priceInfo.adapterConfig;
                platId = priceInfo.platId;

                sourcePrice = priceInfo.ecpm;
                bidPrice = priceInfo.bidPrice;
                finalPrice = priceInfo.finalPrice;
                sessionRecord = priceInfo.platform != null ? priceInfo.platform.getAdSource() : null;
            }

            // 构造上报 JSON 对象
            JSONObject jsonObject = ReportJsonUtil.buildPlatformJson(sourceInfo, adapterConfig, sessionRecord, "platPix", platId);
            // If no JSON was built, the prices are skipped, but uploadEvent is still called with
            // null.
            if (jsonObject != null) {
                jsonObject.put("sourcePrice", sourcePrice);
                jsonObject.put("finalPrice", finalPrice);
                jsonObject.put("bidPrice", bidPrice);
            }

            // 上报事件
            EventUploader.uploadEvent(jsonObject, 6);

        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
