package io.pelvator.ads;

/**
 * Lifecycle callbacks for one ad: shown, click with the deeplink and landing URL, closed and
 * impression.
 */
public interface AdStateListener {

    void onAdShown();

    void onAdClick(String deeplink, String ldpUrl);

    void onAdClosed();

    void onAdImpression();

}
