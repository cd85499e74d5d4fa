package io.pelvator.ads;

public final class MediaContainerReleaseTask implements Runnable {
    public final NativeAdDataImpl holder;

    public MediaContainerReleaseTask(NativeAdDataImpl holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            // The media view is released before the container is removed from its parent. Media
            // views that are not MainUiControl are removed without a release.
            if (holder.mediaContainer != null && holder.mediaContainer.mediaView instanceof MainUiControl) {
                ((MainUiControl) (holder.mediaContainer.mediaView)).release();
            }

            ViewUtils.removeFromParent(this.holder.mediaContainer);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
