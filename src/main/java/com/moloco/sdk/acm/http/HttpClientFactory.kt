/*
 * Supplies one shared Ktor HttpClient, created on first request with the timeout and retry plugins
 * installed. getHttpClient and getCachedHttpClient return the same instance.
 */
package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout

object HttpClientFactory {
    private val clientLazy: Lazy<HttpClient> = lazy {
        createHttpClient()
    }

    private fun createHttpClient(): HttpClient {
        return HttpClient {
            configureClient(this)
        }
    }

    fun getCachedHttpClient(): HttpClient {
        return clientLazy.value
    }

    fun getHttpClient(): HttpClient {
        return getCachedHttpClient()
    }

    private fun configureClient(httpClientConfig: HttpClientConfig<*>) {
        // Both plugins use their default settings, because no timeout values or retry policy are
        // set here.
        httpClientConfig.install(HttpTimeout)
        httpClientConfig.install(HttpRequestRetry)
    }
}
