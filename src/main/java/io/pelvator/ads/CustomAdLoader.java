package io.pelvator.ads;

/**
 * Renders the bid a load manager received: a video, an HTML page or a native image, built by a
 * ViewManager whose result goes to the AdRenderListener (and from there to attachView).
 */
public final class CustomAdLoader implements Runnable {
    public final CustomBaseLoadManager manager;
    public final AdRenderListener listener;

    public CustomAdLoader(CustomBaseLoadManager manager) {
        this.manager = manager;
        this.listener = new AdRenderListener(this);
    }

    @Override
    public final void run() {
        try {
            ViewManager viewManager = new ViewManager(manager.getPubContext(), listener);
            viewManager.adxResponse = manager.adxResponse;
            manager.adView = viewManager;
            if (manager.adxResponse == null) {
                listener.onRenderFailure(AdBaseError.ADX_RESP_NULL);
            } else if (manager.adxResponse.isVideo()) {
                viewManager.initVideo(manager.online, manager.mute);
            } else if (manager.adxResponse.isWeb()) {
                viewManager.loadWebAd();
            } else {
                viewManager.loadImageAd();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
