/*
 * Logs an app_game_time entry for the current session's stay interval once it reaches the
 * threshold, then restarts the interval at now; it does nothing unless sessionID, sessionStart and
 * sessionStayStart are all set.
 */
package com.dordavo.sdk.android.core.log

import com.dordavo.sdk.android.core.Utils
import org.json.JSONException
import org.json.JSONObject

fun recordStaySessionTask() {
    val now = Utils.getCurrentMillionsSeconds()
    if (SdkLog.sessionID != null && SdkLog.sessionStart > 0 && SdkLog.sessionStayStart > 0) {
        val stayDuration = now - SdkLog.sessionStayStart
        if (stayDuration >= 5 * 60) {
            try {
                val report = JSONObject()
                report.put("session_id", SdkLog.sessionID)
                report.put("session_time", SdkLog.sessionStart)
                report.put("start_time", SdkLog.sessionStayStart)
                // The span is divided by 1000.0, so 1500 becomes 1.5.
                report.put("stay_time", (now - SdkLog.sessionStayStart) / 1000.0)
                SdkLog.addLog("app_game_time", report.toString())
            } catch (_: JSONException) {
            }
            // The interval restarts even if building the JSON threw.
            SdkLog.sessionStayStart = now
        }
    }
}
