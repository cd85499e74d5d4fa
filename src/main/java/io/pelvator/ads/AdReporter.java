package io.pelvator.ads;

/**
 * Platform start-up of a source before its load. The SDK's own exchange needs none, so the load
 * goes on at once.
 */
public abstract class AdReporter {
    public static void showAd(CustomPlatDataBase platData, MediationInitCallbackImpl callback) {
        callback.onInitSuccess();
    }
}
