/*
 * WebView that renders HTML ad markup. Call setDataWeb and then configureSettings, which enables
 * JavaScript plus DOM and database storage, allows mixed content, loads the stored HTML with no
 * base URL and resumes the view. Once setWebSize supplies the content's intrinsic size, onMeasure
 * keeps that aspect ratio instead of the default WebView measuring. release detaches the view from
 * its parent and drops the click callback. Every override catches throwables and passes them to
 * CrashHandler.
 */
package io.pelvator.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.pelvator.ads.base.log.PubLog;

public final class PubWebView extends WebView implements MainUiControl{
    public int webWidth;   // HTML 原始宽度
    public int webHeight;   // HTML 原始高度
    /**
     * The size computed by measureWeb, which onMeasure then applies with setMeasuredDimension.
     */
    public int measuredWidth;
    public int measuredHeight;
    public long loadTime;
    /**
     * The content's width divided by its height. It stays 0 until setWebSize receives two positive
     * sizes, and while it is 0 onMeasure uses the default path.
     */
    public float imageRatio = 0.0f;
    /**
     * When true, onMeasure always uses WebView's own measuring, even when the content ratio is
     * known.
     */
    public boolean useDefaultMeasure;
    public String webData;//html
    public AdCallback clickListener;

    public PubWebView(Context context) {
        super(context, null, 0);
        try {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setBackgroundColor(Color.WHITE);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void release() {
        try {

            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView OmWebview onDestroy ");
            }

            if (this.clickListener != null) {
                this.clickListener = null;
            }

            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                parent.removeView(this);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void setMianUIClick(AdCallback clickCallback) {
        this.clickListener = clickCallback;
    }



    public final void configureSettings() {
        try {
            WebSettings webSettings = this.getSettings();
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // webData is what gets loaded, so setDataWeb must be called before this.
            loadData(webData, "text/html", "utf-8");
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public void setDataWeb(String data) {
        this.webData = data;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        super.setDownloadListener(listener);
    }

    @Override
    public final void loadData(String data, String mimeType, String encoding) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView loadWebData loadData " + " data= " + data);
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Because this overrides loadData, every loadData call goes through
            // loadDataWithBaseURL with no base URL and no history URL.
            loadDataWithBaseURL(null, data, mimeType, encoding, null);

            // Resumes the view right after loading, restarting it if it had been paused earlier.
            this.onResume();

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    @Override
    public final void onPause() {
        try {

            super.onPause();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            // resumeTimers applies process-wide, so this also resumes JavaScript timers that
            // another WebView paused with pauseTimers.
            this.resumeTimers();
            super.onResume();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void setWebSize(int intrinsicWidth, int intrinsicHeight) {
        try {

            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView setWebDimension " + "  width=" + intrinsicWidth + "  height=" + intrinsicHeight);
            }
            // Non-positive sizes are ignored and the previous ratio is kept; for example, 320×50
            // gives imageRatio 6.4.
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                webWidth = intrinsicWidth;
                webHeight = intrinsicHeight;
                imageRatio = (float) ((intrinsicWidth * 1.0) / (intrinsicHeight * 1.0));
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * 按 HTML 原始宽高比计算测量尺寸
     */
    public final void measureWeb(int widthMeasureSpec, int heightMeasureSpec) {

        try {

            this.invalidate();
            int mWebWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int mWebHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            // A height spec of size 0 gives a ratio of Infinity, or NaN when the width is also 0.
            // Both make the comparison below false, so the else branch is taken.
            double ratio = (mWebWidth * 1.0) / (mWebHeight * 1.0);


            float viewRatio = (float) ratio;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView " + "widthMeasureSpec=" + widthMeasureSpec + "  heightMeasureSpec=" + heightMeasureSpec + "  mWebWidth=" + mWebWidth + "  mWebHeight=" + mWebHeight + " imageRatio=" + this.imageRatio + " viewratio=" + viewRatio);
            }

            // Content wider than the box: the width is fitted and the height scaled with integer
            // division. For example, 320×50 content (6.4) in a 360×640 spec (0.5625) that is
            // EXACTLY or AT_MOST gives width 360 and height 360*50/320 = 56.
            if (this.imageRatio > viewRatio) {
                this.measuredWidth = View.getDefaultSize(this.webWidth, widthMeasureSpec);
                this.measuredHeight = this.measuredWidth * this.webHeight / this.webWidth;
            } else {
                // Otherwise the height is fitted and the width derived. For example, 300×250
                // content (1.2) in a 360×200 spec (1.8) gives height 200 and width 200*300/250 =
                // 240.
                this.measuredHeight = View.getDefaultSize(this.webHeight, heightMeasureSpec);
                this.measuredWidth = this.measuredHeight * this.webWidth / this.webHeight;
            }

            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubWebView mMeasuredWidth=" + this.measuredWidth + "  mMeasuredHeight=" + this.measuredHeight);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The default path is used until setWebSize has set a positive ratio. That also
            // guarantees webWidth and webHeight are positive before measureWeb divides by them.
            if (useDefaultMeasure || this.imageRatio <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {

                this.measureWeb(widthMeasureSpec, heightMeasureSpec);
                this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
            }


        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }


    }
}
