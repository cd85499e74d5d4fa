/*
 * Builds one shared OkHttp client at class load with a 10 second connect timeout, 30 second read
 * and write timeouts and a network interceptor. If building fails, httpClient stays null.
 */
package io.pelvator.ads;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class HttpClientHolder {
    public static final OkHttpClient httpClient;

    static {
        OkHttpClient client = null;
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        try {
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            builder.addNetworkInterceptor(new NetworkInterceptor());
            client = builder.build();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        httpClient = client;
    }
}
