/*
 * Builds a platShow report for a shown ad source and hands it to EventUploader with the argument
 * 6. Values taken from the AdSource and its adapter fall back to null, an empty string or 0.0 when
 * either is missing. The JSON from ReportJsonUtil then gets a result of 0 and three price fields.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatShowReportTask implements Runnable {
    public final AdSource showInfo;
    public final AdSourceInfo request;

    public PlatShowReportTask(AdSource adSource, AdSourceInfo adSourceInfo) {
        this.showInfo = adSource;
        this.request = adSourceInfo;
    }

    @Override
    public final void run() {
        try {
            CustomPlatDataBase adapterConfig = null;
            String platId = "";
            double ecpm = 0.0;
            double finalPrice = 0.0D;
            double bidPrice = 0.0D;
            ConfigItem platform = null;
            AdSource adSource = this.showInfo;
            if (adSource != null) {
                adapterConfig = adSource.adapterConfig;
                platId = adSource.platId;
                ecpm = adSource.ecpm;
                finalPrice = adSource.bidPrice;
                bidPrice = adSource.finalPrice;
                AdSourceAdapter adSourceAdapter = adSource.platform;
                // Without an adapter, platform stays null while the other AdSource fields are
                // still used.
                if (adSourceAdapter != null) {
                    platform = adSourceAdapter.getAdSource();
                }
            }
            JSONObject buildPlatformJson = ReportJsonUtil.buildPlatformJson(this.request, adapterConfig, platform, "platShow", platId);
            // A null JSON skips the price fields but is still passed to uploadEvent.
            if (buildPlatformJson != null) {
                buildPlatformJson.put("result", 0);
                buildPlatformJson.put("sourcePrice", ecpm);
                buildPlatformJson.put("finalPrice", finalPrice);
                buildPlatformJson.put("bidPrice", bidPrice);
            }
            EventUploader.uploadEvent(buildPlatformJson, 6);

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
