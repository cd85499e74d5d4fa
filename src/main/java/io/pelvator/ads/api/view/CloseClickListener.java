/*
 * Click listener that finishes the WebViewActivity it was built with, so tapping the attached view
 * closes that screen.
 */
package io.pelvator.ads.api.view;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final WebViewActivity activity;

    public CloseClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.finish();
    }
}
