/*
 * Renders a VAST companion end card in a web view and reports its impression. The view starts
 * hidden. setData stores the creative model and loads it, either as a URL or as inline markup
 * wrapped in a minimal page. trackImpression later shows the view, stores the listener and submits
 * the model's impression trackers with the manager's price. Clicks travel through
 * CompanionClickListener, which reads the same listener and model, so setData is expected before
 * trackImpression.
 */
package io.pelvator.ads.api.manager.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.CustomBaseLoadEndCardListener;
import io.pelvator.ads.PubWebView;
import io.pelvator.ads.PubWebViewClient;
import io.pelvator.ads.TrackingUtils;
import io.pelvator.ads.WebProgressChromeClient;
import io.pelvator.ads.api.vast.CompanionCreativeModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.List;

public class PubCompanionView extends FrameLayout {
    
    /**
     * Created once in the constructor and reused for every creative.
     */
    public PubWebView webView;

    public CompanionListener listener;

    public CompanionCreativeModel model;

    public PubCompanionView(Context context) {
        this(context, null);
    }

    public PubCompanionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the view stays GONE until trackImpression.
     */
    public PubCompanionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            webView = new PubWebView(context);
            addView(webView);
            setVisibility(GONE);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    public void setData(CompanionCreativeModel data) {
        // A null model is ignored and the previous creative stays loaded.
        if (data != null) {
            try {
                this.model = data;
                loadCreative();
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }
        }
    }

    public final void loadCreative() {
        try {
            if(model != null){
                try {
                    // A separate try, so a failure to install the clients does not stop the
                    // creative from loading.
                    webView.setWebViewClient(new PubWebViewClient(webView));
                    webView.setWebChromeClient(new WebProgressChromeClient());
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
                WebSettings w = webView.getSettings();
                w.setJavaScriptEnabled(true);
                w.setDomStorageEnabled(true);
                w.setDefaultTextEncodingName("UTF-8");
                PubLog.logMessage("PubCompanionView endCardCreativeModel.getWidth()=" + model.getWidth() + " endCardCreativeModel.getHeight()=" + model.getHeight());
                String loadData = model.getHtml();
                // The web view takes the creative's own width and height in pixels and is centred
                // in this frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(model.getWidth(), model.getHeight(), Gravity.CENTER);
                webView.setLayoutParams(params);
                webView.useDefaultMeasure = true;
                webView.setBackgroundColor(0xFFFFFFFF);
                // Registers CompanionClickListener through setMianUIClick.
                webView.setMianUIClick(new CompanionClickListener(this));
                // Remote creatives are loaded as URLs, inline markup is wrapped in a page
                if (loadData.startsWith("http") || loadData.startsWith("https") || loadData.startsWith("ftp")) {
                    webView.loadUrl(loadData);
                } else {
                    // The wrapper removes default margins, centres the body with flexbox and
                    // stretches images to full width.
                    String data = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>*{margin: 0;padding: 0;box-sizing: border-box;}body{display: flex;align-items: center;justify-content: center;}img {width: 100%;}</style></head><body>" + loadData + "</body></html>";
                    PubLog.logMessage("PubCompanionView data=" + data);
                    webView.loadData(data, "text/html", "utf-8");
                }
            }

        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    public final void trackImpression(CompanionListener listener) {
        try {
            // Stored even when null, which also turns off click forwarding.
            this.listener = listener;
            setVisibility(VISIBLE);
            if (this.listener != null) {
                List<String> urls = null;
                if (this.model != null) {
                    // Without a model the tracker list is null.
                    urls = this.model.getImpTrackers();
                }
                CustomBaseLoadEndCardListener endCardListener = (CustomBaseLoadEndCardListener) this.listener;
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("CustomBaseLoadManager onAdEndCardImpression");
                    }
                    // The price comes from the listener's manager, so the listener must be a
                    // CustomBaseLoadEndCardListener; otherwise the cast fails and is reported.
                    TrackingUtils.submitImpTracking(urls, endCardListener.manager.price);
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
