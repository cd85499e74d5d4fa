/*
 * Each stay record is awaited before the 30 s wait. The loop ends once isTimerStart is cleared or
 * ioScope is cancelled.
 */
package com.dordavo.sdk.android.core.log

import com.dordavo.sdk.android.core.GlobalRef
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 随机延迟后，在计时器运行期间每隔 SCH_DURATION 记录一次停留会话
 */
internal suspend fun startSessionLoop(random: Int) {
    delay(random.toLong())

    while (GlobalRef.ioScope.isActive && SdkLog.isTimerStart) {
        SdkLog.recordStaySession()
        delay(SCH_DURATION.toLong())
    }
}
