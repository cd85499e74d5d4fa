/*
 * Runnable that puts a wrapper's splash view into a container as its only child, filling it in
 * both dimensions.
 */
package io.pelvator.ads;

import android.view.ViewGroup;

public final class AdViewAttachTask implements Runnable {
    public final SplashAdWrapper adLoader;
    public final ViewGroup container;

    public AdViewAttachTask(SplashAdWrapper wrapper, ViewGroup viewgroup) {
        adLoader = wrapper;
        container = viewgroup;
    }

    @Override
    public final void run() {
        try {
            container.removeAllViews();
            // A view can have only one parent, so it is detached first or addView would throw.
            ViewUtils.removeFromParent(adLoader.splashAd);
            container.addView(adLoader.splashAd,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
