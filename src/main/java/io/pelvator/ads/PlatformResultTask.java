/*
 * Runnable that builds a "platRen" platform JSON record for an ad source and uploads it as event
 * type 6. The record is marked with result 0 and the source's price.
 */
package io.pelvator.ads;

import org.json.JSONObject;

public final class PlatformResultTask implements Runnable {

    public final AdSource adSource;
    public final AdSourceInfo loadInfo;
    public final double price;

    public PlatformResultTask(AdSource adSource, AdSourceInfo loadInfo, double price) {
        this.adSource = adSource;
        this.loadInfo = loadInfo;
        this.price = price;
    }

    @Override
    public final void run() {

        try {

            final CustomPlatDataBase platData = adSource.adapterConfig;
            String adType = adSource.platId;
            AdSourceAdapter adSourceAdapter = adSource.platform;

            // From here on this local shadows the adSource field. It holds the adapter's
            // ConfigItem, or null when the source has no adapter, and is passed to
            // buildPlatformJson either way.
            ConfigItem adSource = null;
            if (adSourceAdapter != null) {
                adSource = adSourceAdapter.getAdSource();
            }
            JSONObject instanceObject = ReportJsonUtil.buildPlatformJson(loadInfo, platData, adSource, "platRen", adType);

            // When buildPlatformJson returns null, uploadEvent receives null with no result or
            // price added.
            if (instanceObject != null) {
                instanceObject.put("result", 0);
                instanceObject.put("sourcePrice", price);
            }

            EventUploader.uploadEvent(instanceObject, 6);


        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
