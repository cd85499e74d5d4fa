/*
 * Forwards a click on the video end card to its CustomBaseLoadManager and sends the click tracking
 * at most once for each manager.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.manager.video.CompanionListener;
import io.pelvator.ads.base.log.PubLog;

import java.util.List;

public final class CustomBaseLoadEndCardListener implements CompanionListener {
    public final CustomBaseLoadManager manager;

    public CustomBaseLoadEndCardListener(CustomBaseLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEndCardClick(String clickUrl, List trackings) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onAdEndCardAdClick");
            }
            // started is a field on the manager, so the first click here, or any earlier code that
            // set it, suppresses later tracking; every click still reaches showError and
            // adClickAction with an empty deep link.
            if (!this.manager.started) {
                io.pelvator.ads.TrackingUtils.submitClickTracking(trackings, this.manager.price);
                this.manager.started = true;
            }

            this.manager.showError(clickUrl);
            this.manager.adClickAction("", clickUrl);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
