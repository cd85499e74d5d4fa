/*
 * Gathers the adapter config, platform id, three prices and, when a platform adapter is attached,
 * its ConfigItem from one AdSource, builds the record through ReportJsonUtil and passes it to
 * EventUploader.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * Reports a platform fill (event "platFill", upload type 6) for one ad source. Any failure is
 * passed to CrashHandler and never reaches the thread running this task.
 */
public final class PlatFillTask implements Runnable {
    public final AdSource adSource;
    public final AdSourceInfo context;

    public PlatFillTask(AdSource adSource, AdSourceInfo context) {
        this.adSource = adSource;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            CustomPlatDataBase platData = this.adSource.adapterConfig;
            String platId = this.adSource.platId;
            double sourcePrice = this.adSource.ecpm;
            double finalPrice = this.adSource.bidPrice;
            double bidPrice = this.adSource.finalPrice;
            // Stays null when no platform adapter is attached; the builder then receives null and
            // the interaction fields are not added.
            ConfigItem configItem = null;
            AdSourceAdapter platform = this.adSource.platform;
            if (platform != null) {
                configItem = platform.getAdSource();
            }
            JSONObject json = ReportJsonUtil.buildPlatformJson(this.context, platData, configItem, "platFill", platId);
            // When the builder returns null, none of the fields are added, yet uploadEvent is
            // still called with that null.
            if (json != null) {
                // Result 0 is written for every fill this task reports.
                json.put("result", 0);
                json.put("sourcePrice", sourcePrice);
                json.put("finalPrice", finalPrice);
                json.put("bidPrice", bidPrice);
                if (configItem != null) {
                    json.put("interactionType", configItem.type);
                    json.put("interactionParam", (Object) null);
                }
            }
            EventUploader.uploadEvent(json, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
