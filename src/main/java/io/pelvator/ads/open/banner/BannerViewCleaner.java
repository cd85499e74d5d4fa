/*
 * Runnable that removes every child view from its PubBannerAd. PubBannerAd.destroy posts one
 * through MainThreadPoster, and any failure goes to CrashHandler.
 */
package io.pelvator.ads.open.banner;

import io.pelvator.ads.CrashHandler;

public final class BannerViewCleaner implements java.lang.Runnable {
    public final PubBannerAd bannerAd;

    public BannerViewCleaner(PubBannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void run() {
        try {
        bannerAd.removeAllViews();
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
