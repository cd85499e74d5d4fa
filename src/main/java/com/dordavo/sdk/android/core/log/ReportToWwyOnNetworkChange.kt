/*
 * Debounces report requests: SdkLog.s2sReport is called only when at least 30,000 ms have passed
 * since the last triggered call, and the timestamp is updated first.
 */
package com.dordavo.sdk.android.core.log

/** Network state changed → trigger report with 30-second debounce. */
internal suspend fun reportToWwyOnNetworkChangeTask() {
    val now = System.currentTimeMillis()
    val elapsed = now - SdkLog.lastNetworkReportTime
    if (elapsed >= 30_000) {
        SdkLog.lastNetworkReportTime = now
        android.util.Log.i("MaxxSdk", "Network connected, triggering report (${elapsed / 1000} seconds since last report)")
        SdkLog.s2sReport()
    }
}
