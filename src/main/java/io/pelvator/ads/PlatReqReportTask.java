/*
 * Runnable that builds a "platReq" event with ReportJsonUtil.buildPlatformJson from the slot info,
 * the request's adapter config and its platId, then passes it to EventUploader.uploadEvent with
 * type 6. A null request still uploads, with an empty platform and no platform ids.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatReqReportTask implements Runnable {
    public final AdSource adRequest;
    public final AdSourceInfo slotInfo;

    public PlatReqReportTask(AdSource adRequest, AdSourceInfo slotInfo) {
        this.adRequest = adRequest;
        this.slotInfo = slotInfo;
    }

    @Override
    public final void run() {
        try {
            CustomPlatDataBase plat = null;
            String platformSig = "";
            if (adRequest != null) {
                plat = adRequest.adapterConfig;
                platformSig = adRequest.platId;
            }
            JSONObject object = ReportJsonUtil.buildPlatformJson(slotInfo, plat, null, "platReq", platformSig);
            EventUploader.uploadEvent(object, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
