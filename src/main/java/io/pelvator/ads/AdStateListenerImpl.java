/*
 * Adapts the AdActionCallback lifecycle into calls on an AdSourceEventReporter: show maps to
 * onEnter, impression to onAdImpression, close to onAdClosed, click to onAdClick and failure to
 * onAdShowFailed. Each callback runs inside its own try block, so a throw from the reporter goes
 * to CrashHandler and never back to the ad code that invoked the callback.
 */
package io.pelvator.ads;

public final class AdStateListenerImpl implements AdActionCallback {
    public final AdSourceEventReporter controller;

    public AdStateListenerImpl(AdSourceEventReporter controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdShow() {
        try {
            // A show is reported as the reporter's onEnter, not through a show-named method.
            this.controller.onEnter();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdImpression() {
        try {
            this.controller.onAdImpression();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdClose() {
        try {
            this.controller.onAdClosed();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdClick(String deeplink, String ldpUrl) {
        try {
            this.controller.onAdClick();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onAdFail(String code, String message) {
        // This is the only callback that passes its code and message on. onAdClick drops its
        // arguments.
        try {
            this.controller.onAdShowFailed(code, message);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
