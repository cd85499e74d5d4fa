/*
 * Stores one named event as a row in the s2s log table and triggers a batch report every 50
 * inserts. The insert, count, report and reset all run under SdkLog.addLogLock, which TdLogAction
 * also holds, so the counter cannot be raced.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class S2sLogAction(
    private val event: String,
    private val eventValue: JSONObject
) {
    suspend operator fun invoke() {
        SdkLog.addLogLock.withLock {
            try {
                // Without a DAO the call returns with no row stored and the counter unchanged.
                val logDao = SdkDbConfig.log4S2sDao ?: return
                logDao.insertLog(
                    SdkLog4S2sEntity(
                        id = Utils.getNextId(),
                        type = "s2s_firebase_roas",
                        name = event,
                        value = eventValue.toString(),
                        time = Utils.getCurrentSeconds()
                    )
                )
                // Report once 50 logs have accumulated, then reset the counter
                val cnt = SdkLog.s2sLogCnt.incrementAndGet()
                if (cnt < 50) return
                SdkLog.s2sReport()
                // If s2sReport throws, this reset is skipped, so the next insert reports again.
                SdkLog.s2sLogCnt.set(0)
            } catch (e: Exception) {
                // Failures are swallowed and only logged.
                Log.i("DemoKit", "add s2s log failed")
            }
        }
    }
}
