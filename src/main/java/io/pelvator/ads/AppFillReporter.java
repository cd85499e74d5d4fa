/*
 * A Runnable that builds an "appFill" event for one ad source and uploads it as event type 6. It
 * reads the source's prices and adapter config, asks the platform adapter, if there is one, for
 * its config item, has ReportJsonUtil build the base JSON, and adds a result of 0 with the price
 * fields.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class AppFillReporter implements Runnable {
    public final AdSource source;
    public final AdSourceInfo reportContext;

    public AppFillReporter(AdSource source, AdSourceInfo reportContext) {
        this.source = source;
        this.reportContext = reportContext;
    }

    @Override
    public final void run() {
        try {
            AdSource s = source;
            CustomPlatDataBase adapterConfig = s.adapterConfig;
            String platform2 = s.platId;
            double ecpm = s.ecpm;
            double bidPrice = s.bidPrice;
            double finalPrice = s.finalPrice;
            AdSourceAdapter adapter = s.platform;
            ConfigItem item = null;
            // A null adapter leaves item null, and the builder still receives it.
            if (adapter != null) {
                item = adapter.getAdSource();
            }
            JSONObject jsonObject = ReportJsonUtil.buildPlatformJson(reportContext, adapterConfig, item, "appFill", platform2);
            // If the builder returns null, no fields are added, yet uploadEvent is still called
            // with that null.
            if (jsonObject != null) {
                jsonObject.put("result",0);
                jsonObject.put("sourcePrice", ecpm);
                jsonObject.put("finalPrice", bidPrice);
                jsonObject.put("bidPrice", finalPrice);
            }

            EventUploader.uploadEvent(jsonObject, 6);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
