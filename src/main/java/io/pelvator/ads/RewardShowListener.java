package io.pelvator.ads;

/**
 * What a shown rewarded video tells: shown, click, closed, show failed, reward earned, impression
 * (once), video started, video ended and play error.
 */
public interface RewardShowListener {
    void onShown();

    void onClick(String deeplink, String ldpUrl);

    void onClosed();

    void onShowFailed(String errorCode, String errorMsg);

    void onReward();

    void onImpression();

    void onVideoStart();

    void onVideoEnd();

    void onPlayError(String type, String message);
}
