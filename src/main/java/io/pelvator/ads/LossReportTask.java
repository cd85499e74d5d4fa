/*
 * Sends an auction-loss tracking URL. Every ${AUCTION_LOSS} macro in the tracking string is
 * replaced with the fixed value 102, and the result goes to TrackingUtils as an lurl event.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

/**
 * 竞胜失败上报
 */
public final class LossReportTask implements Runnable {
    public final String tracking;

    public LossReportTask(String tracking) {
        this.tracking = tracking;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventAction submitLoss tracking=" + tracking);
            }
            // String.replace replaces all occurrences; a null tracking string throws here and is
            // only reported.
            String loss = tracking.replace("${AUCTION_LOSS}", "102");
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventAction submitLoss replaceResult submitLoss:" + loss);
            }
            TrackingUtils.addTrackingEvent(loss, "lurl");
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
