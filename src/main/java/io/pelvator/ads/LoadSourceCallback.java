/*
 * Receives the outcome of loading one ad source. A success records the source as winner, binds an
 * event reporter to its platform and passes the result on to the handler. A failure goes to the
 * handler's owner as an error.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;

public final class LoadSourceCallback {
    public final AdLoadSourceHandler loadListener;
    public final AdAvailability winnerSource;

    public LoadSourceCallback(AdAvailability availability, AdLoadSourceHandler handler) {
        this.winnerSource = availability;
        this.loadListener = handler;
    }

    public final void onSourceLoaded(AdSource source, NativeAdResult result) {
        try {
            PubLog.logMessage("LoadAdSource onAdLoaded");
            // With no listener the loaded source is dropped: no winner is recorded and nothing is
            // forwarded.
            if (this.winnerSource.listener == null) {
                return;
            }
            this.winnerSource.winner = source;
            PubLog.logMessage("LoadAdSource onAdLoaded winer："
                    + this.winnerSource.winner.sourceTag + " s=" + this.winnerSource.winner.ecpm + " price=" + this.winnerSource.winner.bidPrice);
            // let the winning platform report its events
            try {
                AdSource winner = this.winnerSource.winner;
                if (winner != null && winner.platform != null) {
                    winner.platform.bindListener(
                            new AdSourceEventReporter(this.winnerSource, winner.request, this.loadListener));
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            // Reached even when binding failed, since that failure is caught separately above.
            this.loadListener.onAdLoadSource(source, result);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void onSourceFailed(final PubAdError error, final AdSource source) {
        try {
            PubLog.logMessage("LoadAdSource onAdLoaded" + error);
            // Errors skip the winner bookkeeping and go straight to the owner along with the
            // failed source.
            this.loadListener.owner.notifyError(error, source);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
