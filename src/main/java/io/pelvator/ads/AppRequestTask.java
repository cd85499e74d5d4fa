/*
 * Runnable that builds a slot report tagged "appReq" for one request and uploads it as event type
 * 6.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class AppRequestTask implements Runnable {
    public final AdSourceInfo request;

    public AppRequestTask(AdSourceInfo info) {
        request = info;
    }

    @Override
    public final void run() {
        try {
            AdSourceInfo info = request;
            JSONObject jsonObject = null;
            try {
                jsonObject = ReportJsonUtil.buildSlotJson(info, "appReq");
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }

            // Runs even when building failed, so a null object may be passed to the uploader.
            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
