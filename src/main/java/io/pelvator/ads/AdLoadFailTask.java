/*
 * Runnable that builds the platform report JSON for one source, adds the error's code and message,
 * and passes it to EventUploader. A null source still reports, with no adapter config and an empty
 * platId.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * Reports a load that ended without an ad (event "appFill", result 1, with the error; upload type
 * 6).
 */
public final class AdLoadFailTask implements Runnable {
    public final AdSource adSource;
    public final AdSourceInfo adInfo;
    public final String code;
    public final String msg;

    public AdLoadFailTask(AdSource adSource, AdSourceInfo adInfo, String code, String msg) {
        this.adSource = adSource;
        this.adInfo = adInfo;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = ReportJsonUtil.buildPlatformJson(adInfo, adSource != null ? adSource.adapterConfig : null,
                    null, "appFill", adSource != null ? adSource.platId : "");
            // If buildPlatformJson gives null, null is still handed to uploadEvent, without the
            // result fields.
            if (json != null) {
                json.put("result", 1);
                json.put("code", code);
                json.put("msg", msg);
            }
            EventUploader.uploadEvent(json, 6);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
