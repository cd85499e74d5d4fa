package io.pelvator.ads;

public final class AdLoadCallbackImpl implements AdCallback {
    public final OpenAdSource adSource;

    public AdLoadCallbackImpl(OpenAdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * The error code is passed as an empty string, so only the message reaches the listener. With
     * no showListener the failure is dropped.
     */
    @Override
    public final void onFailure(String message) {
        try {
            AdShowListener showListener = this.adSource.showListener;
            if (showListener != null) {
                showListener.onClick("", message);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onSuccess() {
        try {
            OpenAdSource source = this.adSource;
            AdShowListener showListener = source.showListener;
            if (showListener != null) {
                showListener.onClick(source.deeplink, source.ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
