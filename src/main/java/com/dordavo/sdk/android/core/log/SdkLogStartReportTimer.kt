/*
 * Each s2s upload is awaited before the 30 s wait, so uploads never overlap. The gaps between
 * uploads run longer than 30 s.
 */
package com.dordavo.sdk.android.core.log

import com.dordavo.sdk.android.core.GlobalRef
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 随机延迟后，在计时器运行期间每隔 SCH_DURATION 执行一次 s2s 上报
 */
internal suspend fun startReportTimerLoop(random: Int) {
    delay(random.toLong())

    while (GlobalRef.ioScope.isActive && SdkLog.isTimerStart) {
        SdkLog.s2sReport()
        delay(SCH_DURATION.toLong())
    }
}
