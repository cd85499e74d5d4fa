/*
 * Runnable that fills the auction price into a bid-win notice URL and queues the result as a
 * tracking event labelled "burl". Any failure is caught and sent to CrashHandler, so run never
 * throws to whatever executes it.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

public final class BurlSubmitTask implements Runnable {
    public final String burl;
    public final double price;

    public BurlSubmitTask(String burl, double price) {
        this.burl = burl;
        this.price = price;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventAction submitBurl =" + burl);
            }
            // A null or empty URL is skipped without sending anything, so the price substitution
            // only runs when there is a URL.
            if (!TextUtils.isEmpty(burl)) {
                String replaceResult = TrackingUtils.replacePrice(burl, price);
                // 替换 AUCTION_CURRENCY
                replaceResult = replaceResult.replace("${AUCTION_CURRENCY}", "USD");

                if (PubLog.debugEnabled) {
                    PubLog.logMessage("AdxEventAction submitBurl replaceResult=" + replaceResult);
                }

                TrackingUtils.addTrackingEvent(replaceResult, "burl");
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
