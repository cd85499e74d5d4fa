/*
 * Builds and uploads a platform fill event when run. Platform config and id come from the AdSource
 * when it is present. The JSON gets result 1 with the given code and message, and EventUploader
 * sends it with type 6.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * 平台填充事件通知(上报)
 */
public final class PlatFillReportTask implements Runnable {
    public final AdSource adSource;
    public final AdSourceInfo adInfo;
    public final String code;
    public final String msg;

    public PlatFillReportTask(AdSource adSource, AdSourceInfo adSourceInfo, String code, String msg) {
        super();
        this.adSource = adSource;
        this.adInfo = adSourceInfo;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void run() {
        try {
            final AdSource src = adSource;
            CustomPlatDataBase data = null;
            String source = "";
            if (src != null) {
                data = src.adapterConfig;
                source = src.platId;
            }
            //1.上报信息
            JSONObject jsonObject = ReportJsonUtil.buildPlatformJson(adInfo, data, null, "platFill", source);
            if (jsonObject != null) {
                jsonObject.put("result", 1);
                jsonObject.put("code", code);
                jsonObject.put("msg", msg);
            }
            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
