/*
 * Lazily created, process-wide holder for SDK settings. It keeps the app id and key, the user id,
 * the privacy flags (coppa and ccpa off and gdprConsent on by default) and an application Context
 * resolved on first use. Classes such as AdxDatabaseHelper take their context from getContext
 * through getInstance, and registerNetworkCallback uses the same context.
 */
package io.pelvator.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdSdkManager {

    public static volatile AdSdkManager instance;
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public String appId;
    public String appKey;
    public boolean networkCallbackRegistered = false;
    public boolean coppa = false;
    public boolean ccpa = false;
    public boolean gdprConsent = true;
    public String userId;

    public Context context;

    public final Context getContext() {
        // When no context has been assigned, ContextUtils.getApplicationOrInit() supplies one and
        // it is cached. A null result is returned as is, and the next call tries again.
        if (context == null) {
            context = ContextUtils.getApplicationOrInit();
        }
        return context;
    }

    public static synchronized AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    // 注册网络回调
    public final void registerNetworkCallback() {
        if (getContext() == null || networkCallbackRegistered) {
            return;
        }

        try {
            NetworkChangeCallback callback = new NetworkChangeCallback(getContext());
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(networkRequest, callback);
                if (PubLog.debugEnabled){
                    PubLog.logMessage("AdSdkManager registerNetworkCallback:");
                }
                // Set only after the callback is registered, so a null ConnectivityManager or a
                // thrown error leaves it false and a later call tries again.
                networkCallbackRegistered = true;
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

}
