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
            if (holder.mediaContainer instanceof MainUiControl) {
                ((MainUiControl) (holder.mediaContainer)).startPlay();
            }

            ViewUtils.renderContainer(this.holder.mediaContainer);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
