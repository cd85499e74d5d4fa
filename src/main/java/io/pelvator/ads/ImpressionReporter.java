/*
 * Runnable that sends one impression report for an ad source. It collects the platform id, prices
 * and config from the AdSource. It builds the JSON with ReportJsonUtil, adds the three price
 * fields and then hands the result to EventUploader.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * 获取展示回传执行任务
 */
public final class ImpressionReporter implements Runnable {
    public final AdSource adData;
    public final AdSourceInfo adContext;

    public ImpressionReporter(AdSource adData, AdSourceInfo adContext) {
        this.adData = adData;
        this.adContext = adContext;
    }

    @Override
    public final void run() {
        try {
            String mpItemId = "";
            double sourcePrice = 0;
            double finalPrice = 0;
            double bidPrice = 0;
            CustomPlatDataBase platData = null;
            ConfigItem adSource = null;
            // With a null adData the report still goes out, with an empty id, zero prices and null
            // config and source.
            if (adData != null) {
                // 从广告源数据中提取上报所需的各项参数
                platData = adData.adapterConfig;
                mpItemId = adData.platId;
                sourcePrice = adData.ecpm;
                finalPrice = adData.bidPrice;
                bidPrice = adData.finalPrice;
                if (adData.platform != null) {
                    adSource = adData.platform.getAdSource();
                }
            }

            // 构建广告平台展示回传JSON
            JSONObject innerJson = ReportJsonUtil.buildPlatformJson(adContext,
                    platData, adSource, "plaImp", mpItemId);
            // Prices are added only when the builder returned an object. uploadEvent is still
            // called when innerJson is null.
            if (innerJson != null) {
                innerJson.put("sourcePrice", sourcePrice);
                innerJson.put("finalPrice", finalPrice);
                innerJson.put("bidPrice", bidPrice);
            }

            EventUploader.uploadEvent(innerJson, 6);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
