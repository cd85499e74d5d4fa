/*
 * Reports a "platClose" event for an ad source. It gathers the platform id, adapter config, ad
 * source and three prices from the AdSource. It then builds the JSON with
 * ReportJsonUtil.buildPlatformJson and uploads it through EventUploader with type 6. A null
 * AdSource is still passed on, with an empty id, null config and source, and zero prices.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatformCloseReporter implements Runnable {

    public final AdSource adInfo;
    public final AdSourceInfo session;

    public PlatformCloseReporter(AdSource advInfo, AdSourceInfo detail) {
        this.adInfo = advInfo;
        this.session = detail;
    }

    @Override
    public void run() {
        try {
            String platId = "";
            CustomPlatDataBase adapterConfig = null;
            ConfigItem adSource = null;
            double ecpm = 0.0D;
            double price = 0.0D;
            double adapterECPM = 0.0D;
            if (this.adInfo != null) {
                adapterConfig = this.adInfo.adapterConfig;
                platId = this.adInfo.platId;
                ecpm = this.adInfo.ecpm;
                price = this.adInfo.bidPrice;
                adapterECPM = this.adInfo.finalPrice;
                if (this.adInfo.platform != null) {
                    adSource = this.adInfo.platform.getAdSource();
                }
            }

            JSONObject adxObject = ReportJsonUtil.buildPlatformJson(this.session, adapterConfig, adSource, "platClose", platId);
            // Price fields are added only when a JSON object came back, but uploadEvent is called
            // in either case.
            if (adxObject != null) {
                adxObject.put("sourcePrice", ecpm);
                adxObject.put("finalPrice", price);
                adxObject.put("bidPrice", adapterECPM);
            }
            EventUploader.uploadEvent(adxObject, 6);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
