/*
 * Bridges BannerEventListener callbacks onto an AdSourceEventReporter and renames each event on
 * the way, for example onImpression to onAdImpression and onClosed to onAdClosed. Every forward
 * sits in its own try block. An exception from the reporter therefore goes to CrashHandler instead
 * of reaching whoever fired the banner event.
 */
package io.pelvator.ads;

/**
 * BannerEventListener 的适配器：将事件转发给 AdSourceEventReporter。
 */
public final class AdListenerAdapter implements BannerEventListener {
    public final AdSourceEventReporter delegate;

    public AdListenerAdapter(AdSourceEventReporter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onEnter() {
        try {
            delegate.onEnter();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onShowFailed(String par1, String par2) {
        try {
            // Both failure strings pass through unchanged and in the same order.
            delegate.onAdShowFailed(par1, par2);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClick(String deeplink, String ldpUrl) {
        try {
            // Only the event itself is forwarded; the deeplink and landing-page URL arguments are
            // dropped here.
            delegate.onAdClick();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 广告展示
     */
    @Override
    public final void onImpression() {
        try {
            delegate.onAdImpression();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 广告关闭
     */
    @Override
    public final void onClosed() {
        try {
            delegate.onAdClosed();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
