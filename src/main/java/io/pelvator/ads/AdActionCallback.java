package io.pelvator.ads;

/**
 * Lifecycle callbacks for one ad: show, error, fail, click and close.
 */
public interface AdActionCallback {
    void onAdShow();
    void onAdError(String code, String msg);
    void onAdFail(String code, String msg);
    void onAdClick();
    void onAdClose();
}
