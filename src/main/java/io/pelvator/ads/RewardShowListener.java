package io.pelvator.ads;

/**
 * What a shown rewarded video tells. The names are garbled; by what their callers do: onLoaded =
 * shown, onClose = impression (once), onTrackEvent = click, onShow = closed, onError = show failed,
 * onComplete = reward earned, onClick = video started, onDismiss = video ended, onEvent = play
 * error.
 */
public interface RewardShowListener {
    void onLoaded();

    void onTrackEvent(String adType, String adId);

    void onShow();

    void onError(String adPosId, String errorMsg);

    void onComplete();

    void onClose();

    void onClick();

    void onDismiss();

    void onEvent(String type, String message);
}
