/*
 * Turns a view click into a call to AdCallback.onClick without arguments. The clicked view is
 * ignored, and nothing happens when the callback is null.
 */
package io.pelvator.ads;

import android.view.View;

public final class MainUiClickListener implements View.OnClickListener {
    public final AdCallback listener;

    public MainUiClickListener(AdCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.onClick();
        }
    }
}
