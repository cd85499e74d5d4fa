/*
 * Builds and uploads a "platRen" report for an ad source whose render failed. The JSON from
 * ReportJsonUtil gets result 1, the error code and message, and the source price, and is sent with
 * type 6. Unlike PlatReadyTask, adData is dereferenced without a null check. A null source
 * therefore throws, the exception goes to CrashHandler, and nothing is uploaded.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatRenderResultTask implements Runnable {

    public final AdSource adData;

    public final AdSourceInfo adRequest;
    public final String code;
    public final String msg;
    public final double sourcePrice;
    public PlatRenderResultTask(AdSource aData, AdSourceInfo aRequest, String code, String str,double sourcePrice) {
        adData = aData;
        adRequest = aRequest;
        this.code = code;
        this.msg = str;
        this.sourcePrice = sourcePrice;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = null;

            CustomPlatDataBase jsonAds = adData.adapterConfig;
            String planId =  adData.platId;
            AdSourceAdapter platformUtil = adData.platform;
            ConfigItem entity = null;
            if (platformUtil != null) {
                // The entity stays null when the source has no adapter, and buildPlatformJson
                // receives it as null.
                entity = platformUtil.getAdSource();
            }

            jsonObject = ReportJsonUtil.buildPlatformJson(adRequest, jsonAds, entity, "platRen", planId);

            if (jsonObject != null) {
                // The result is fixed at 1, the value PlatReadyTask uses for failure.
                jsonObject.put("result", 1);
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);//错误信息
                jsonObject.put("sourcePrice", sourcePrice);
            }
            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }


}
