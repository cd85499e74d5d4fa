/*
 * Builds and uploads a "platReady" report for one ad source. The adapter config, plat id, prices
 * and ConfigItem come from the AdSource, and each stays empty, zero or null when the source is
 * null. ReportJsonUtil builds the JSON from these together with the request info. The success flag
 * and three price fields are added, and the result is sent through EventUploader with type 6.
 * Exceptions go to CrashHandler.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatReadyTask implements Runnable {


    public final AdSource adData;

    public final AdSourceInfo adRequest;
    public final boolean success;

    public PlatReadyTask(AdSource aData, AdSourceInfo aRequest, boolean isSuccess) {
        adData = aData;
        adRequest = aRequest;
        success = isSuccess;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = null;

            CustomPlatDataBase jsonAds = null;
            String planId = "";
            double ecpm = 0.00d;
            double bidPrice = 0.00d;
            double finalPrice = 0.00d;
            ConfigItem entity = null;

            if (adData != null) {
                jsonAds = adData.adapterConfig;
                planId = adData.platId;
                ecpm = adData.ecpm;
                bidPrice = adData.bidPrice;

                finalPrice = adData.finalPrice;
                AdSourceAdapter platformUtil = adData.platform;

                if (platformUtil != null) {
                    // The ConfigItem comes from the source's adapter, and it stays null when the
                    // source has no adapter.
                    entity = platformUtil.getAdSource();
                }

            }

            // This runs even when adData is null, in which case the plat id is empty and the
            // config and entity are null.
            jsonObject = ReportJsonUtil.buildPlatformJson(adRequest, jsonAds, entity, "platReady", planId);

            if (jsonObject != null) {
                if (success) {
                    // A result of 0 marks success and 1 marks failure; PlatRenderResultTask always
                    // sends 1.
                    jsonObject.put("result", 0);
                } else {
                    jsonObject.put("result", 1);
                }

                // sourcePrice carries the source's ecpm.
                jsonObject.put("sourcePrice", ecpm);
                jsonObject.put("finalPrice", bidPrice);
                jsonObject.put("bidPrice", finalPrice);
            }
            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


}
