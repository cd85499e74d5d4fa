/*
 * Shared OkHttp client built once in the static initializer, with a 5-second connect timeout and
 * 10-second read and write timeouts. client stays null if building throws.
 */
package io.pelvator.ads.max;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PubMaxClient {

    public static OkHttpClient client = null;

    static {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        try {
            builder.connectTimeout(5, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        }catch (Throwable e) {

        }

    }
}
