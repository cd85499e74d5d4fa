/*
 * Runnable that reports an app-initialisation result: it builds the device JSON for the "appinit"
 * event, adds result 1 with the stored code and msg, and passes it to EventUploader.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class AppInitResultTask implements Runnable {
    public final String code;
    public final String msg;

    public AppInitResultTask(String str, String str2) {
        this.code = str;
        this.msg = str2;
    }

    @Override
    public final void run() {
        try {
            JSONObject buildDeviceJson = ReportJsonUtil.buildDeviceJson("appinit");
            // A null device JSON skips the upload silently.
            if (buildDeviceJson != null) {
                buildDeviceJson.put("result", 1);
                buildDeviceJson.put("code", this.code);
                buildDeviceJson.put("msg", this.msg);
                EventUploader.uploadEvent(buildDeviceJson, 6);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
