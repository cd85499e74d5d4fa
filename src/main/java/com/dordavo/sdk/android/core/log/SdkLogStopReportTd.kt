package com.dordavo.sdk.android.core.log

/**
 * 停止计时器时执行一次 td 上报
 */
internal suspend fun stopReportTd() {
    // Runs one report once and never checks isTimerStart or ioScope.
    SdkLog.reportTd()
}
