/*
 * Checks that the shared HTTP client factory returns one cached client carrying the timeout and
 * retry plugins. It also checks that the API configuration keeps the first client and URL it is
 * given. The second configure call passes a different URL, so reading back the first URL shows
 * that later calls leave the built service as it was.
 */
package com.moloco.sdk.acm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import io.ktor.client.HttpClient;
import io.ktor.client.plugins.HttpClientPluginKt;
import io.ktor.client.plugins.HttpRequestRetry;
import io.ktor.client.plugins.HttpTimeout;
import org.junit.Test;

public class ApiClientConfigTest {
    @Test
    public void apiClientIsConfiguredOnceAndItsServiceBuiltFromThatConfiguration() {
        HttpClient client = HttpClientFactory.INSTANCE.getHttpClient();
        // getHttpClient must fill the cache, since the cached getter has to hand back this very
        // instance.
        assertSame(client, HttpClientFactory.INSTANCE.getCachedHttpClient());
        assertNotNull(HttpClientPluginKt.pluginOrNull(client, HttpTimeout.Plugin));
        assertNotNull(HttpClientPluginKt.pluginOrNull(client, HttpRequestRetry.Plugin));
        ApiClientConfig.INSTANCE.configure(client, "http://127.0.0.1:8080/first");
        ApiClientConfig.INSTANCE.configure(client, "http://127.0.0.1:8080/second");
        ApiRequest service = (ApiRequest) ApiClientConfig.INSTANCE.getApiService();
        assertSame(client, service.getHttpClient());
        // Only the URL from the first configure call survives; the second call changed nothing.
        assertEquals("http://127.0.0.1:8080/first", service.getApiUrl());
        assertSame(service, ApiClientConfig.INSTANCE.getApiService());
    }
}
