/*
 * Each click flips the toggle view's muted state with setMuted, then passes the muted field as
 * read afterwards to the volume listener when one is set; exceptions go to the crash handler.
 */
package io.pelvator.ads;

import android.view.View;

/**
 * A tap on the volume button toggles mute and tells the listener.
 */
public final class VolumeClickListener implements View.OnClickListener {
    public final VolumeToggleView toggleView;

    public VolumeClickListener(VolumeToggleView toggleView) {
        this.toggleView = toggleView;
    }

    @Override
    public final void onClick(View view) {
        try {
            toggleView.setMuted(!toggleView.muted);
            if (toggleView.volumeListener != null) {
                toggleView.volumeListener.onVolumeChanged(toggleView.muted);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
