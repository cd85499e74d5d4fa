package io.pelvator.ads;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The SDK client's network interceptor: requests go out as they are.
 */
public final class NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
