/*
 * Runs a once-per-second countdown for a SplashAdView by reposting itself on
 * MainThreadPoster.handler. Each step updates the view's timeView, and the ad is finished when the
 * count reaches zero.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class CountdownTask implements Runnable {
    public final SplashAdView owner;
    public int countdown;

    public CountdownTask(SplashAdView nativeAdContainer2, int countdown) {
        owner = nativeAdContainer2;
        this.countdown = countdown;
    }

    @Override
    public final void run() {

        try {
            // The zero check comes before the decrement. A start of 3 shows 2, 1 and 0 over three
            // runs and finishes on the fourth run a second later; a negative start never reaches
            // this branch.
            if (countdown == 0) {
                owner.countdownFinished = true;
                if (null != owner.timeView) {
                    owner.timeView.setTime(0);
                }
                // The close callback fires only when closeOnFinish is set, and it comes before
                // onCountdownFinished.
                if (owner.closeOnFinish) {
                    if (null != owner.actionCallback) {
                        owner.actionCallback.onAdClose();
                    }

                }
                owner.onCountdownFinished();
            } else {
                countdown -= 1;
                if (PubLog.debugEnabled){
                    PubLog.logMessage("BaseAdExposureView time " + countdown
                            + " (null != p_customTimeView)=" + (null != owner.timeView));
                }
                if (null != owner.timeView) {
                    owner.timeView.setTime(countdown);
                }
                try {
                    MainThreadPoster.handler.postDelayed(this, 1000L);
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }


    }
}
