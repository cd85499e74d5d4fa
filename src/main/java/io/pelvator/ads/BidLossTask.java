/*
 * Builds the platform event JSON for one ad source, marks it as a loss and adds the source's ecpm,
 * final and bid prices before uploading it; any exception is passed to CrashHandler instead of
 * escaping run.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * Reports a lost bid (event "platBid", result 1, upload type 6), with the source's prices as
 * BidReportTask sends them for a won one.
 */
public final class BidLossTask implements Runnable {
    public final AdSource adSource;
    public final AdSourceInfo adInfo;

    public BidLossTask(AdSource adSource, AdSourceInfo adInfo) {
        this.adSource = adSource;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        try {
            AdSourceAdapter platform = adSource.platform;
            // A source without a platform adapter is reported with a null adapter source.
            JSONObject json = ReportJsonUtil.buildPlatformJson(adInfo, adSource.adapterConfig,
                    platform != null ? platform.getAdSource() : null, "platBid", adSource.platId);
            // When no JSON could be built the price fields are skipped, but uploadEvent is still
            // called with null.
            if (json != null) {
                json.put("result", 1);
                json.put("sourcePrice", adSource.ecpm);
                json.put("finalPrice", adSource.finalPrice);
                json.put("bidPrice", adSource.bidPrice);
            }
            EventUploader.uploadEvent(json, 6);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
