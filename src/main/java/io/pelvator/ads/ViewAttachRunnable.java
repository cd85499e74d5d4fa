/*
 * Moves the host video view's volume controller into the given frame, replacing whatever the frame
 * held and stretching the controller to fill it.
 */
package io.pelvator.ads;

import android.widget.FrameLayout;

public final class ViewAttachRunnable implements Runnable {

    public final FrameLayout container;
    public final PubVideoView host;

    public ViewAttachRunnable(PubVideoView host, FrameLayout container) {
        this.host = host;
        this.container = container;
    }

    @Override
    public void run() {
        try {
            // Nothing changes when either the frame or the controller is null. The controller is
            // detached from its old parent first, because a view can have only one.
            if (this.container != null && this.host.volumeController != null) {
                ViewUtils.removeFromParent(this.host.volumeController);
                this.container.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.host.volumeController.setLayoutParams(layoutParams);
                this.container.addView(this.host.volumeController);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
