/*
 * Stores one client log line as an sdk_client_log row in the S2S log table while holding
 * SdkLog.addLogLock, and calls SdkLog.s2sReport once 50 rows have been queued since the last
 * reset.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * 将客户端 SDK 日志写入 [SdkLog4S2sEntity]，与 S2S 事件统一按批上报。
 */
internal suspend fun enqueueClientSdkLog(tag: String, msg: String) {
    SdkLog.addLogLock.withLock {
        try {
            // With no DAO configured, the line is dropped.
            val dao = SdkDbConfig.log4S2sDao ?: return@withLock
            // Longer messages become 7999 chars plus an ellipsis, so 9000 chars shrink to 8000.
            val safeMsg = if (msg.length > 8000) msg.substring(0, 7999) + "…" else msg
            val item = JSONObject().apply {
                put("tag", tag)
                put("msg", safeMsg)
                put("yuid", Utils.yuid())
            }
            val e = SdkLog4S2sEntity().apply {
                id = Utils.getNextId()
                type = "sdk_client_log"
                name = "sdk_client_log_line"
                value = item.toString()
                time = Utils.getCurrentMillionsSeconds()
            }
            dao.insertLog(e)
            val n = SdkLog.s2sLogCnt.incrementAndGet()
            // On the 50th insert the counter is reset only after s2sReport is called.
            if (n >= 50) {
                SdkLog.s2sReport()
                SdkLog.s2sLogCnt.set(0)
            }
        } catch (e: Exception) {
            // Exceptions are swallowed with a generic warning, and the line is not retried.
            Log.w("MaxxSdk", "enqueue client sdk log failed")
        }
    }
}
