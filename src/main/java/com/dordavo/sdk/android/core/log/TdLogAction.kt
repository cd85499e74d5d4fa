/*
 * Stamps a JSON event with event_time from Utils.getCurrentMillionsSeconds and stores it in the td
 * log table, typed by its action field. A report fires every 50 calls, under the same
 * SdkLog.addLogLock as S2sLogAction.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class TdLogAction(
    private val newVal: JSONObject,
    private val event: String?
) {
    suspend operator fun invoke() {
        SdkLog.addLogLock.withLock {
            try {
                var action = ""
                // A missing action key leaves the type empty instead of aborting; event_time is
                // already set by then.
                try {
                    newVal.put("event_time", Utils.getCurrentMillionsSeconds())
                    action = newVal.getString("action")
                } catch (e: Exception) {
                }
                // A null DAO skips the insert but still advances the counter; with a DAO, a null
                // event throws and is caught below.
                SdkDbConfig.log4TdDao?.insertLog(
                    SdkLog4TdEntity(
                        id = Utils.getNextId(),
                        type = action,
                        name = event!!,
                        value = newVal.toString(),
                        time = Utils.getCurrentSeconds(),
                    )
                )
                // Report once 50 logs have accumulated, then reset the counter
                val cnt = SdkLog.log4TdCnt.incrementAndGet()
                if (cnt < 50) return
                SdkLog.reportTd()
                SdkLog.log4TdCnt.set(0)
            } catch (e: Exception) {
                Log.i("DemoKit", "add td log failed")
            }
        }
    }
}
