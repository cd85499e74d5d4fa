/*
 * Loads all stored WWY and S2S log rows, from each table's minimum to maximum ID, and passes both
 * lists to SdkLog's batch reporter starting at offset zero. Both SdkLog reporting flags are
 * claimed together. Every early exit after that, and every exception, clears them both; a
 * successful handoff leaves them set.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.SdkDbConfig
import org.apache.commons.lang3.time.DateFormatUtils
import java.util.Date

/** Merge WWY + S2S logs and report them in batches */
internal suspend fun reportMergedS2sLogs() {

    val logD = DateFormatUtils.format(Date(), "yyyy-MM-dd HH:mm:ss")
    Log.i("MaxxSdk", "report merged log date is $logD")

    // This check-and-set runs under the SdkLog lock so that only one caller gets through. If
    // either flag is already set, the run is skipped and the flags are not touched.
    synchronized(SdkLog) {
        if (SdkLog.isReporting || SdkLog.isReporting4S2s) return
        SdkLog.isReporting = true
        SdkLog.isReporting4S2s = true
    }

    try {
        val log4WwyDao = SdkDbConfig.log4WwyDao
        val log4S2sDao = SdkDbConfig.log4S2sDao

        if (log4WwyDao == null && log4S2sDao == null) {
            SdkLog.isReporting = false
            SdkLog.isReporting4S2s = false
            return
        }

        // A missing DAO or a null query result becomes an empty list, so one table can still be
        // reported without the other.
        val wwyLogs = if (log4WwyDao != null) {
            val minId = log4WwyDao.getMinLogID()
            val maxId = log4WwyDao.getMaxLogID()
            log4WwyDao.getLogById(minId, maxId) ?: ArrayList()
        } else ArrayList()

        val s2sLogs = if (log4S2sDao != null) {
            val minId = log4S2sDao.getMinLogID()
            val maxId = log4S2sDao.getMaxLogID()
            log4S2sDao.getLogById(minId, maxId) ?: ArrayList()
        } else ArrayList()

        if (wwyLogs.isEmpty() && s2sLogs.isEmpty()) {
            SdkLog.isReporting = false
            SdkLog.isReporting4S2s = false
            return
        }

        // 分批上报
        SdkLog.reportMergedLogsInBatches(wwyLogs, s2sLogs, 0, 0)
    } catch (e: Exception) {
        // Clearing both flags here lets a later call try again after a DAO or query failure.
        Log.e("MaxxSdk", "report merged log error ${e.message}")
        SdkLog.isReporting = false
        SdkLog.isReporting4S2s = false
    }
}
