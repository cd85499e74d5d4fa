/*
 * Chrome client that drives WebViewActivity's progress bar from page-load progress. It logs each
 * value, shows the bar while loading and hides it at 100.
 */
package io.pelvator.ads.api.view;

import android.view.View;
import io.pelvator.ads.CrashHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.pelvator.ads.base.log.PubLog;

public final class ProgressChromeClient extends WebChromeClient {
    public final WebViewActivity activity;

    public ProgressChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        try {
            PubLog.e("onProgressChanged=: " + newProgress);
            if (this.activity.progressBar != null) {
                // At 100 the bar is hidden. A lower value, such as 40 after a new navigation,
                // makes the bar visible again if it was GONE and sets its progress to 40.
                if (newProgress == 100) {
                    this.activity.progressBar.setVisibility(View.GONE);
                } else {
                    if (this.activity.progressBar.getVisibility() == View.GONE) {
                        this.activity.progressBar.setVisibility(View.VISIBLE);
                    }
                    this.activity.progressBar.setProgress(newProgress);
                }
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
