/*
 * Full-screen activity that shows an ad page in a WebView. Callers set the static htmlContent or
 * url before starting it. onCreate inflates the layout, requests portrait, and configures the web
 * view with PageWebViewClient and ProgressChromeClient. It then loads the HTML if it is non-empty,
 * otherwise the URL. The lifecycle methods pause, resume, stop and tear down the web view, and
 * back presses step through the web history first.
 */
package io.pelvator.ads.api.view;

import android.content.pm.ActivityInfo;
import io.pelvator.ads.CrashHandler;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import io.pelvator.ads.R;
import io.pelvator.ads.base.log.PubLog;

public class WebViewActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so the value is read at onCreate time and outlives the activity. It is used only
     * when htmlContent is empty.
     */
    public static String url;
    /**
     * Takes priority over url when non-empty. It is placed inside a wrapper page rather than
     * loaded as a full document.
     */
    public static String htmlContent;
    public ImageView closeButton;
    public ProgressBar progressBar;
    public WebView webView;
    public WebSettings webSettings;

    /**
     * Must run after webView is found in onCreate. A null webView throws here; the error is
     * reported, and the page is left without settings or clients.
     */
    public final void initWebView() {
        try {
            this.webSettings = this.webView.getSettings();
            this.webSettings.setDatabaseEnabled(true);
            this.webSettings.setDomStorageEnabled(true);
            this.webSettings.setJavaScriptEnabled(true);
            this.webSettings.setDomStorageEnabled(true);
            this.webView.setWebViewClient(new PageWebViewClient(this));
            this.webView.setWebChromeClient(new ProgressChromeClient(this));
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        finish();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure in inflation or view lookup falls to the outer catch, which reports it and
            // finishes the activity.
            setContentView(R.layout.p_webview_activity);
            this.closeButton = findViewById(R.id.p_ad_close);
            this.progressBar = findViewById(R.id.p_ad_web_progress);
            this.webView = findViewById(R.id.p_ad_webview);
            try {
                PubLog.e("initOrientation:adOrientation=1");
                // 1 is the portrait configuration value. Any other orientation leads to a request
                // for portrait, which may recreate the activity and run onCreate again.
                if (getResources().getConfiguration().orientation != 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
            initWebView();
            this.closeButton.setOnClickListener(new CloseClickListener(this));
            if (!TextUtils.isEmpty(htmlContent)) {
                // Wrap the HTML snippet in a page that scales images to fit the screen
                String result = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{width: 100%; height:100%!important;position: absolute;top:50%;transform: translateY(-50%);}</style></head><body>" + htmlContent + "</body></html>";
                // With a null base URL, relative links in the snippet do not resolve against any
                // site.
                this.webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
            } else if (url != null) {
                this.webView.loadUrl(url);
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
            finish();
        }
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // keyCode 4 is the back key. While the web view has history, back goes to the previous
            // page instead of closing the activity.
            if (this.webView != null && keyCode == 4 && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        try {
            if (this.webView != null) {
                this.webView.onPause();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        try {
            if (this.webView != null) {
                // WebView timers are process-wide, so this restarts them for every web view in the
                // app.
                this.webView.resumeTimers();
                this.webView.onResume();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        try {
            if (this.webView != null) {
                // Stops any load still in progress once the screen is hidden. Nothing reloads the
                // page on resume.
                this.webView.stopLoading();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        try {
            if (this.webView != null) {
                // The web view is detached from its parent before destroy so that it is fully out
                // of the view tree.
                ViewParent parent = this.webView.getParent();
                if (parent != null) {
                    this.webView.removeAllViews();
                    ((ViewGroup) parent).removeView(this.webView);
                }
                this.webView.stopLoading();
                this.webView.clearHistory();
                this.webView.clearView();
                this.webView.destroy();
            }
            super.onDestroy();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
