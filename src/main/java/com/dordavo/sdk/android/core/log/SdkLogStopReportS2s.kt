package com.dordavo.sdk.android.core.log

/**
 * 停止计时器时执行一次 s2s 上报
 */
internal suspend fun stopReportS2s() {
    // Runs one report once and never checks isTimerStart or ioScope.
    SdkLog.s2sReport()
}
