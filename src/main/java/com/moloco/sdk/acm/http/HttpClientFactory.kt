package com.moloco.sdk.acm.http

import l3.HttpClient
import l3.HttpClientConfig
import r3.b0_2
import r3.o0

object HttpClientFactory {
    /**
     * One client is created on first use and shared. getHttpClient returns this same instance.
     */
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
        httpClientConfig.install(o0.d())
        httpClientConfig.install(b0_2.m())
    }
}
