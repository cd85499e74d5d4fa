/*
 * WebChromeClient that keeps the default progress handling and logs each new load progress value,
 * from 0 to 100, when debug logging is on.
 */
package io.pelvator.ads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.pelvator.ads.base.log.PubLog;

/**
 * 负责实现Web进度变化监听
 */
public final class WebProgressChromeClient extends WebChromeClient {
    public WebProgressChromeClient() {
        super();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The superclass runs first, so its handling happens before, and apart from, the logging
        // below.
        super.onProgressChanged(view, newProgress);
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView onProgressChanged:newProgress= " + newProgress);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

}
