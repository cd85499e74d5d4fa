/*
 * Keeps the HTTP client and API URL used to build a single lazily created ApiRequest. configure
 * has to run before the first getApiService call, because the lazy builder reads the lateinit
 * fields.
 */
package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

object ApiClientConfig {
    private lateinit var httpClient: HttpClient
    private lateinit var apiUrl: String

    /**
     * This is built once on first access, so a later configure call cannot change it.
     */
    val apiServiceLazy: Lazy<ApiRequest> = lazy {
        buildRequest()
    }

    fun getApiService(): ApiService {
        return apiServiceLazy.value
    }

    // Only the first configuration is kept.
    fun configure(httpClient: HttpClient, apiUrl: String) {
        // Only httpClient is checked, so a later call with a different URL is ignored as well.
        if (!::httpClient.isInitialized) {
            ApiClientConfig.httpClient = httpClient
            ApiClientConfig.apiUrl = apiUrl
        }
    }

    private fun buildRequest(): ApiRequest {
        return ApiRequest(
            httpClient = httpClient,
            apiUrl = apiUrl
        )
    }
}
