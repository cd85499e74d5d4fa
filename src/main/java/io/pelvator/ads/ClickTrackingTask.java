/*
 * Scheduled by TrackingUtils.submitClickTracking, this runs on the scheduler thread and queues
 * each click tracking URL as a "click" event. Before queuing, the auction price macro in each URL
 * is replaced with the stored price.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.List;

public final class ClickTrackingTask implements Runnable {

    public final List urls;
    public final double price;

    public ClickTrackingTask(List urls, double price ) {
        this.urls = urls;
        this.price = price;
    }


    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventAction submitClick ");
            }
            if (null != this.urls && !this.urls.isEmpty()) {
                for (int i = 0; i < this.urls.size(); i++) {
                    // Each element is cast to String. Any exception stops the loop, so the URLs
                    // after it are not queued.
                    String url = TrackingUtils.replacePrice((String) this.urls.get(i),this.price);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventAction submitClick i=" + i + " url: " + url);
                    }

                    TrackingUtils.addTrackingEvent(url, "click");
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);

        }

    }


}
