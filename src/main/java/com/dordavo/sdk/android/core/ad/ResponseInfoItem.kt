/*
 * Optional network, network ID and creative ID strings, each defaulting to null.
 */
package com.dordavo.sdk.android.core.ad

data class ResponseInfoItem(
    val network: String? = null,
    val networkId: String? = null,
    val creativeId: String? = null
)
