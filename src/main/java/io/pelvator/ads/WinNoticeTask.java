/*
 * Runnable that fills the winning price into the tracking template with TrackingUtils.replacePrice
 * and passes the resulting URL to TrackingUtils.addTrackingEvent under "nurl". With debug logging
 * on it logs both the template and the final URL, and failures are reported instead of thrown.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class WinNoticeTask implements Runnable {
    public final double price;
    public final String tracking;

    public WinNoticeTask(String tracking, double price) {
        this.tracking = tracking;
        this.price = price;
    }

    @Override
    public final void run() {
        try {
            if(PubLog.debugEnabled){
                PubLog.logMessage("AdxEventAction submitWin tracking=" + tracking);
            }
            String url = TrackingUtils.replacePrice(tracking, price);
            if(PubLog.debugEnabled){
                PubLog.logMessage("AdxEventAction submitWin  url: " + url);
            }
            TrackingUtils.addTrackingEvent(url, "nurl");
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
