package io.pelvator.ads;

/**
 * Lifecycle callbacks for one ad: shown, click, show failed, impression and close.
 */
public interface AdActionCallback {
    void onAdShow();
    void onAdClick(String deeplink, String ldpUrl);
    void onAdFail(String code, String msg);
    void onAdImpression();
    void onAdClose();
}
