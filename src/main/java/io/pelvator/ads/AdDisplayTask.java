package io.pelvator.ads;

public final class AdDisplayTask implements Runnable {
    public final NativeAdDataImpl holder;

    public AdDisplayTask(NativeAdDataImpl holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            // Playback starts before the container is rendered. Containers that are not
            // MainUiControl are rendered without starting playback.
            if (holder.mediaContainer != null && holder.mediaContainer.mediaView instanceof MainUiControl) {
                ((MainUiControl) (holder.mediaContainer.mediaView)).startPlay();
            }

            ViewUtils.removeFromParent(this.holder.mediaContainer);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
