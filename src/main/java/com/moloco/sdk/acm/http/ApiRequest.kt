package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

/**
 * The API service built by ApiClientConfig: the configured client and the URL it talks to.
 */
class ApiRequest(val httpClient: HttpClient, val apiUrl: String) : ApiService
