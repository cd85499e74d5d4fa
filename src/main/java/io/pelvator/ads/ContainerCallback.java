package io.pelvator.ads;

/**
 * Passes a click to the container's showListener with container.deeplink and container.ldp. A
 * link click does nothing.
 */
public final class ContainerCallback implements AdCallback {
    public final NativeAdContainer container;

    public ContainerCallback(NativeAdContainer container) {
        this.container = container;
    }

    @Override
    public final void onClick() {
        try {
            if (this.container.showListener != null) {
                container.showListener.onAdClick(container.deeplink, container.ldp);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onUrlClick(String url) {
    }
}
