/*
 * Builds the platform report JSON from the request and the platform info, marks it as a success
 * and hands it to the uploader.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * Reports a platform that started (event "platInit", result 0, upload type 6).
 */
public final class PlatformInitSuccessTask implements Runnable {
    public final AdSourceInfo adRequest;
    public final CustomPlatDataBase platformInfo;
    public final String platId;

    public PlatformInitSuccessTask(AdSourceInfo adRequest, CustomPlatDataBase platformInfo, String platId) {
        this.adRequest = adRequest;
        this.platformInfo = platformInfo;
        this.platId = platId;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = ReportJsonUtil.buildPlatformJson(adRequest, platformInfo, null, "platInit", platId);
            // A null JSON skips the result field but is still passed to uploadEvent.
            if (json != null) {
                json.put("result", 0);
            }
            EventUploader.uploadEvent(json, 6);
        } catch (Throwable t) {
            // A throw while building or uploading is reported, and the event is not retried here.
            CrashHandler.reportException(t);
        }
    }
}
