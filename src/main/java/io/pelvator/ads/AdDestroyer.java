/*
 * Tears down the native ad view held by a NativeAdDataImpl. It drops the show listener, destroys
 * the media container's ad, posts a NativeAdContainerCleanupTask to the main thread, then removes
 * the container's views, detaches it from its parent and clears the field.
 */
package io.pelvator.ads;

public final class AdDestroyer {
    public final NativeAdDataImpl holder;

    public AdDestroyer(NativeAdDataImpl holder) {
        this.holder = holder;
    }

    public final void destroyAdView() {
        try {
            if (this.holder.showListener != null) {
                this.holder.showListener = null;
            }
            if (this.holder.mediaContainer != null) {
                // Inner try: if destroyAd or the post fails, the views below are still removed and
                // the field is still cleared.
                try {
                    this.holder.mediaContainer.destroyAd();
                    MainThreadPoster.post(new NativeAdContainerCleanupTask(holder.mediaContainer));
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
                this.holder.mediaContainer.removeAllViews();
                ViewUtils.removeFromParent(this.holder.mediaContainer);
                this.holder.mediaContainer = null;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

}
