/*
 * Loads the SDK configuration from one of three places: the cached JSON in LocalConfigStore, the
 * copy already held by ConfigHolder, or a network request through ConfigRequester. loadConfig
 * decides what to serve and when to refresh. fetchRemoteConfig is the single path to the network
 * and fails early when no app id is set.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.open.data.ConfigDataRes;

public abstract class ConfigUtils {

    /**
     * 读取本地缓存作为 fallback，并发起网络刷新
     */
    public static void loadConfig(ConfigCallback callback) {
        try {
            // A null callback means a silent warm-up: cached JSON that parses is pushed into
            // ConfigHolder at once, and a remote fetch starts either way with nobody waiting on
            // it.
            if (callback == null) {

                String json = LocalConfigStore.getInstance().readConfig();
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubConfigUtils getConfig  local data=" + json);
                }
                ConfigDataRes configDataRes = null;
                if (!TextUtils.isEmpty(json)) {
                    // A malformed cache is reported and then treated the same as an empty one.
                    try {
                        configDataRes = HttpRequestUtil.getGson().fromJson(json, ConfigDataRes.class);
                    } catch (Throwable t) {
                        CrashHandler.reportException(t);
                    }
                }
                if (configDataRes != null) {//有本地缓存 则使用本地缓存
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubConfigUtils getConfig  have local data");
                    }
                    ConfigHolder.getInstance().setConfig(configDataRes);
                    //异步请求只是为了更新本地缓存
                    ConfigUtils.fetchRemoteConfig(null);
                } else {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubConfigUtils getConfig  have no local data");
                    }
                    //没有缓存 异步请求
                    ConfigUtils.fetchRemoteConfig(null);

                }
            } else {
                // With a callback, the answer depends on what ConfigHolder already has. A fresh
                // config answers at once. An expired one still answers at once if the last
                // recorded date is today, and is refreshed in the background. Otherwise, or when
                // nothing is loaded, the callback waits for the network result.
                if (ConfigHolder.getInstance().configLoaded) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubConfigUtils local have  isExpire=" + ConfigHolder.getInstance().isExpired());
                    }
                    if (!ConfigHolder.getInstance().isExpired()) {
                        callback.onConfigLoaded();
                    } else if (PubPreferenceManager.getInstance().isLastDateToday()) {//同一天 先返回成功 再异步刷新
                        callback.onConfigLoaded();
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubConfigUtils getConfigNetWork  同一天不过期 异步调用 刷新 ");
                        }
                        fetchRemoteConfig(null);
                    } else {//过期 请求结果作为回调
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubConfigUtils getConfigNetWork  过期 同步调用 刷新 ");
                        }
                        fetchRemoteConfig(callback);
                    }
                } else {
                    fetchRemoteConfig(callback);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 发起网络请求获取配置，App Id 为空时回调失败
     */
    public static void fetchRemoteConfig(AdTag2 callback) {
        try {
            //检测 App Id 不存在 回调失败
            if (TextUtils.isEmpty(AdSdkManager.getInstance().appId)) {
                // A non-null callback must be a ConfigCallback here; it receives APP_ID_NULL and
                // no request is made.
                if (callback != null) {
                    ((ConfigCallback) callback).onConfigFailed(AdBaseError.APP_ID_NULL);
                }
                return;
            }
            // ConfigLoadCallback carries the callback, which is null for background refreshes,
            // through to the request's completion.
            ConfigRequester.requestConfig(AdSdkManager.getInstance().appId, new ConfigLoadCallback(callback));
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


}
