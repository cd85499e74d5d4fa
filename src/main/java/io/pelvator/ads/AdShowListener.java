package io.pelvator.ads;

/**
 * Show-time callbacks: shown, impression, click with the deeplink and landing URL, and close.
 */
public interface AdShowListener {
    void onImpression();

    void onShown();

    void onClick(String deeplink, String ldpUrl);

    void onClose();
}
