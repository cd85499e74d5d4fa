package io.pelvator.ads;

public final class AdLoadCallbackImpl implements AdCallback {
    public final OpenAdSource adSource;

    public AdLoadCallbackImpl(OpenAdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * The deeplink is passed as an empty string, so only the link reaches the listener. With no
     * showListener the click is dropped.
     */
    @Override
    public final void onUrlClick(String url) {
        try {
            AdShowListener showListener = this.adSource.showListener;
            if (showListener != null) {
                showListener.onClick("", url);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onClick() {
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
