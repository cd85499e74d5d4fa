/*
 * Runnable that builds a "platInit" JSON report for one platform through ReportJsonUtil, adds
 * result 1 plus the given code and message, and uploads it as event type 6 via
 * EventUploader.uploadEvent.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * 异步上报广告平台初始化事件。
 */
public final class PlatformInitTask implements Runnable {
    public final AdSourceInfo adRequest;
    public final CustomPlatDataBase platformInfo;
    public final String adTypeName;
    public final String code;
    public final String message;

    public PlatformInitTask(AdSourceInfo adInfo,
                     CustomPlatDataBase platformInfo,
                     String adTypeName,
                     String code,
                     String message) {
        this.adRequest = adInfo;
        this.platformInfo = platformInfo;
        this.adTypeName = adTypeName;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = ReportJsonUtil.buildPlatformJson(
                    adRequest, platformInfo, null, "platInit", adTypeName
            );

            // When the builder returns null, the extra keys are skipped and uploadEvent drops the
            // null record, so nothing is sent.
            if (json != null) {
                json.put("result", 1);
                json.put("code", code);
                json.put("msg", message);
            }

            EventUploader.uploadEvent(json, 6);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
