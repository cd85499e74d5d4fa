/*
 * Routes an ad click to a deep link, the system browser or an in-app web page. openDeepLink
 * handles a click that carries both a deep link and a landing URL: it hands off to openClickTarget
 * when the deep link is empty, and to openInWebView when the link cannot be resolved or opened.
 * openClickTarget decides from the prefix whether a single target is a web address or a deep link.
 * openInWebView first fires a VIEW intent for the system browser and starts WebViewActivity only
 * if that throws. The int results are 1 for an opened deep link, 2 for the system browser, 3 for
 * the WebViewActivity path, 4 for an exception and 5 for a null context or an empty target.
 */
package io.pelvator.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.pelvator.ads.api.view.WebViewActivity;
import io.pelvator.ads.base.log.PubLog;

public abstract class ClickActionUtils {
    /**
     * Returns nothing, so the int codes from the calls it makes are dropped; a null context does
     * nothing.
     */
    public static void openDeepLink(Context context, String deepLink, String url) {
        try {
            if (PubLog.debugEnabled) {

                PubLog.logMessage("ClickActionUtils clickToDp deepLink " + deepLink + " ,url " + url);

            }

            if (context != null) {
                if (TextUtils.isEmpty((CharSequence) deepLink)) {
                    openClickTarget(context, url);
                    return;
                }

                // canResolve is checked before isOpen, so a link that fails canResolve goes
                // straight to the landing URL without calling isOpen.
                boolean res = DeepLinkUtils.canResolve(context, deepLink);
                if (!res) {
                    if (PubLog.debugEnabled) {

                        PubLog.logMessage("ClickActionUtils   无  dp");

                    }

                    openInWebView(context, url);
                    return;
                }

                res = DeepLinkUtils.isOpen(context, deepLink);
                if (PubLog.debugEnabled) {

                    PubLog.logMessage("ClickActionUtils isOPen " + res);

                }

                // A successful isOpen ends the method with no further step; only a failed open
                // falls back to the landing URL.
                if (!res) {
                    openInWebView(context, url);
                }
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public static int openInWebView(Context context, String ldpUrl) {
        if (context == null) {
            return 5;
        }

        try {
            if (TextUtils.isEmpty(ldpUrl)) {
                return 5;
            }

            // First try the system browser, then fall back to the in-app web view.
            boolean isOpen;
            try {
                if (!TextUtils.isEmpty(ldpUrl)) {
                    Uri mUri = Uri.parse(ldpUrl);

                    try {
                        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for
                        // example an application context, or startActivity throws.
                        Intent intent = new Intent("android.intent.action.VIEW", mUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (PubLog.debugEnabled) {

                            PubLog.logMessage("Deeplink openSystemWebview:startActivity ");

                        }

                        isOpen = true;
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                        isOpen = false;
                    }
                } else {
                    isOpen = false;
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
                isOpen = false;
            }

            if (PubLog.debugEnabled) {

                PubLog.logMessage("DeeplinkUtils isOpen= " + isOpen);

            }

            // Only an exception from startActivity leads on to WebViewActivity; when the intent
            // starts, the method returns 2 here.
            if (isOpen) {
                return 2;
            }

            if (TextUtils.isEmpty(ldpUrl)) {
                return 3;
            }

            try {
                // The page is handed over through static fields on WebViewActivity, not intent
                // extras, so they must be set before startActivity; clearing htmlContent keeps
                // content from an earlier call from carrying over.
                WebViewActivity.url = ldpUrl;
                WebViewActivity.htmlContent = "";
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }

            return 3;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return 4;
        }
    }

    public static int openClickTarget(Context context, String item) {
        if (context == null) {
            return 5;
        }

        try {
            if (TextUtils.isEmpty((CharSequence) item)) {
                return 5;
            }

            boolean isHttp;
            label61:
            {
                if (!item.startsWith("http")) {
                    if (!item.startsWith("https")) {
                        isHttp = item.startsWith("ftp");
                        break label61;
                    }
                }

                isHttp = true;
            }

            if (PubLog.debugEnabled) {

                PubLog.logMessage("ClickActionUtils isHttp " + isHttp);

            }

            if (!isHttp) {
                boolean res = DeepLinkUtils.canResolve(context, item);
                if (res) {
                    res = DeepLinkUtils.isOpen(context, item);
                    if (PubLog.debugEnabled) {

                        PubLog.logMessage("ClickActionUtils openLdp " + res);

                    }

                    if (!res) {
                        if (PubLog.debugEnabled) {

                            PubLog.logMessage("ClickActionUtils open dp false");

                        }

                        // A deep link that resolves but fails to open is passed to openInWebView
                        // as a URL, so that method's result code is returned instead of 1.
                        return openInWebView(context, item);
                    } else {
                        return 1;
                    }
                } else {
                    if (PubLog.debugEnabled) {

                        PubLog.logMessage("ClickActionUtils can not open dp");

                    }

                    return openInWebView(context, item);
                }
            } else {
                if (PubLog.debugEnabled) {

                    PubLog.logMessage("ClickActionUtils  http String " + item);

                }

                return openInWebView(context, item);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return 4;
        }
    }
}
