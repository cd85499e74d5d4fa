/*
 * Top-level signature settings used by SignatureUtil, exposed to Java as SignatureUtilKt.
 */
@file:JvmName("SignatureUtilKt")

package com.dordavo.sdk.android.core

var enableSignatureVerification = true

const val SIGNATURE_KEY = "YOUR_SIGNATURE_KEY"

const val SIGNATURE_VALID_WINDOW_MS = 300_000L // 5 minutes
