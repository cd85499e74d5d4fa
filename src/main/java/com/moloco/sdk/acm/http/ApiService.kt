package com.moloco.sdk.acm.http

/**
 * The API service that ApiClientConfig hands out (getApiService).
 */
interface ApiService
