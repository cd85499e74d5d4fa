package com.dordavo.sdk.android.core

import android.util.Log
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import java.security.MessageDigest
import kotlin.math.abs

object SignatureUtil {

    private fun sha256(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = input.toByteArray(Charsets.UTF_8)
        val digest = md.digest(bytes)
        // Each byte becomes two lowercase hex digits, giving 64 characters. verifySignature
        // compares without regard to case.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Generate SHA-256 signature for the API request
     * @param methodName The name of the API method
     * @param paramsJson The JSON string of parameters
     * @param timestamp The timestamp in milliseconds
     * @param nonce Random string for uniqueness
     * @return SHA-256 signature string
     */
    fun generateSignature(
        methodName: String,
        paramsJson: String,
        timestamp: Long,
        nonce: String
    ): String {
        // Field order and slash separators are fixed, so both sides must build the exact same
        // string. paramsJson is hashed as given, so reformatting it changes the signature.
        val signatureString = "$methodName/$timestamp/$nonce/$paramsJson/$SIGNATURE_KEY"
        return sha256(signatureString)
    }

    /**
     * Verify signature for the API request
     * @param methodName The API method name
     * @param paramsJson The JSON string of parameters
     * @param timestamp The request timestamp in milliseconds
     * @param nonce The random string used in signature
     * @param signature The signature to verify
     * @return true if signature is valid, false otherwise
     */
    fun verifySignature(
        methodName: String,
        paramsJson: String,
        timestamp: Long,
        nonce: String,
        signature: String
    ): Boolean {
        // Check if signature verification is enabled
        if (!enableSignatureVerification) {
            SdkAndroidLog.i("MaxxSdk","Signature verification is disabled")
            // This returns before the timestamp check, so neither time nor signature is checked.
            return true
        }

        // Check timestamp validity (within valid window)
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - timestamp
        // The window is symmetric: timestamps up to 300000 ms before or after the current time
        // pass.
        if (abs(timeDiff) > SIGNATURE_VALID_WINDOW_MS) {
            Log.w("MaxxSdk","Signature verification failed: timestamp expired. Current: $currentTime, Request: $timestamp, Diff: ${abs(timeDiff)}ms")
            return false
        }

        // Generate expected signature
        val expectedSignature = generateSignature(methodName, paramsJson, timestamp, nonce)
        val isValid = expectedSignature.equals(signature, ignoreCase = true)

        if (!isValid) {
            Log.w("MaxxSdk","Signature verification failed: signature mismatch. Method: $methodName, Got: $signature")
        }

        return isValid
    }
}
