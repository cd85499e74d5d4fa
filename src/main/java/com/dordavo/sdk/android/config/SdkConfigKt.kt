/*
 * Shared constants: the SDK log tag and networkAdToggle's open and closed values.
 */
@file:JvmName("SdkConfigKt")

package com.dordavo.sdk.android.config

private const val SDK_CONFIG_LOG_TAG = "MaxxSdk"
const val NETWORK_AD_TOGGLE_OPEN = 1
const val NETWORK_AD_TOGGLE_CLOSE = 0
