package io.pelvator.ads;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link followed inside an ad's web view is a click: its URL goes to the view's click listener
 * and the web view stays on the ad.
 */
public final class PubWebViewClient extends WebViewClient {
    public final PubWebView webView;

    public PubWebViewClient(PubWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onUrl(request.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onUrl(url);
    }

    public final boolean onUrl(String url) {
        try {
            if (webView.clickListener != null) {
                webView.clickListener.onUrlClick(url);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return true;
    }
}
