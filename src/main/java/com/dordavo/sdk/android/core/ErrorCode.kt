/*
 * Result codes that pair a number with a message, passed to onLogin.
 */
package com.dordavo.sdk.android.core

enum class ErrorCode(val code: Int, val msg: String) {
    SUCCESS(0, "success"),
    FAILED(1, "failed")
}
