package io.pelvator.ads;

/**
 * Show-time callbacks: show, click, error with code and message, and close.
 */
public interface AdShowListener {
    void onShow();

    void onClick();

    void onError(String errorCode, String message);

    void onClose();
}
