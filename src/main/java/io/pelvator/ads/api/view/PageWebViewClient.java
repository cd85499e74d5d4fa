/*
 * Web view client for WebViewActivity. It hides the activity's web view when loading fails. It
 * also decides where each navigated link goes: http, https and ftp links stay inside the view, and
 * every other scheme is passed to DeepLinkUtils.isOpen.
 */
package io.pelvator.ads.api.view;

import android.view.View;
import io.pelvator.ads.CrashHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelvator.ads.DeepLinkUtils;

public final class PageWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public PageWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            if (this.activity.webView != null) {
                this.activity.webView.setVisibility(View.GONE);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Web URLs stay in this view; any other scheme is handed off
            if (url == null || !(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:"))) {
                // A null URL also takes this branch and is passed on unchanged.
                DeepLinkUtils.isOpen(this.activity.getApplicationContext(), url);
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that this code handled the URL. The failure branch
            // returns true as well, so a failed link is never loaded by the WebView itself.
            return true;
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            return true;
        }
    }
}
