/*
 * Passes each window focus change straight to the owner's handleVisibility, so gaining or losing
 * focus drives the owner's visibility handling.
 */
package io.pelvator.ads;

import android.view.ViewTreeObserver;

public final class WindowFocusListener
        implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final CustomNativeExposure owner;

    public WindowFocusListener(CustomNativeExposure owner) {
        this.owner = owner;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        this.owner.handleVisibility(hasFocus);
    }
}
