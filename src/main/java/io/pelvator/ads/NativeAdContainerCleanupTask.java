package io.pelvator.ads;

public final class NativeAdContainerCleanupTask implements Runnable {
    public final NativeAdContainer container;

    public NativeAdContainerCleanupTask(NativeAdContainer container) {
        this.container = container;
    }

    @Override
    public final void run() {
        try {
            // A MainUiControl media view is released before the container's child views are
            // removed.
            if (container.mediaView instanceof MainUiControl) {
                ((MainUiControl) container.mediaView).release();
            }
            this.container.removeAllViews();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
