/*
 * Builds and uploads a platform click report labelled platClk for one ad source. run reads the
 * platform id, the prices, the adapter config and the config item from the source, using zero,
 * empty and null when the source is null. It passes them with the click data to ReportJsonUtil,
 * adds price and interaction fields, and hands the JSON to EventUploader with type 6.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatClickReportTask implements Runnable {
    public final AdSource adData;
    public final AdSourceInfo clickData;

    public PlatClickReportTask(AdSource adData, AdSourceInfo clickData) {
        this.adData = adData;
        this.clickData = clickData;
    }

    @Override
    public final void run() {
        try {
            AdSource source = this.adData;
            CustomPlatDataBase adapterConfig;
            String platId;
            double ecpm;
            double bidPrice;
            double finalPrice;
            ConfigItem configItem;
            if (source != null) {
                adapterConfig = source.adapterConfig;
                platId = source.platId;
                ecpm = source.ecpm;
                bidPrice = source.bidPrice;
                finalPrice = source.finalPrice;
                AdSourceAdapter platform = source.platform;
                // A source without a platform gives a null configItem, which skips the interaction
                // fields below.
                if (platform != null) {
                    configItem = platform.getAdSource();
                } else {
                    configItem = null;
                }
            } else {
                ecpm = 0.0;
                platId = "";
                adapterConfig = null;
                configItem = null;
                bidPrice = 0.0;
                finalPrice = 0.0;
            }

            JSONObject report = ReportJsonUtil.buildPlatformJson(this.clickData, adapterConfig, configItem, "platClk", platId);
            // The price and interaction fields are added only when a report was built.
            if (report != null) {
                report.put("sourcePrice", ecpm);
                report.put("finalPrice", bidPrice);
                report.put("bidPrice", finalPrice);
                if (configItem != null) {
                    report.put("interactionType", configItem.type);
                    report.put("interactionParam", null);
                    report.put("clickType", null);
                    report.put("clickParam", null);
                    report.put("clickTarget", null);
                    report.put("callback", true);
                    // clickFirst copies the config item's enabled flag and interactionType its
                    // type, while callback is set to true whenever a config item exists.
                    report.put("clickFirst", configItem.enabled);
                }
            }

            EventUploader.uploadEvent(report, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
