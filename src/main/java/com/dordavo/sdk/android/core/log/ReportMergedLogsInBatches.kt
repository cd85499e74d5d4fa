/*
 * Uploads stored normal and S2S log rows in paired chunks of up to 50 each, walking the two lists
 * with separate start indices. Each network callback runs on GlobalRef.ioScope and asks
 * SdkLog.getMergedDeleteDecision which parts succeeded. It then deletes only those rows and either
 * recurses through SdkLog.reportMergedLogsInBatches with the new indices or ends the round by
 * clearing isReporting and isReporting4S2s.
 */
package com.dordavo.sdk.android.core.log

import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.net.NetListener
import com.dordavo.sdk.android.core.net.NetManager
import kotlinx.coroutines.launch

fun reportMergedLogsInBatchesTask(
    startIndex: Int,
    allLogs: List<SdkLog4WwyEntity>,
    s2sStartIndex: Int,
    allS2sLogs: List<SdkLog4S2sEntity>,
) {
    // This is the normal exit once both lists are exhausted.
    if (startIndex >= allLogs.size && s2sStartIndex >= allS2sLogs.size) {
        SdkLog.isReporting = false
        SdkLog.isReporting4S2s = false
        return
    }
    // For example, 120 logs from index 100 give endIdx 120 and a 20-row chunk; past the end the
    // chunk is empty.
    val endIdx = minOf(startIndex + 50, allLogs.size)
    val currentBatch = if (startIndex < allLogs.size) {
        allLogs.subList(startIndex, endIdx)
    } else {
        emptyList()
    }
    val s2sEndIdx = minOf(s2sStartIndex + 50, allS2sLogs.size)
    val s2sBatch: List<SdkLog4S2sEntity> = if (s2sStartIndex < allS2sLogs.size) {
        allS2sLogs.subList(s2sStartIndex, s2sEndIdx)
    } else {
        emptyList()
    }
    val log4WwyDao = SdkDbConfig.log4WwyDao
    val log4S2sDao = SdkDbConfig.log4S2sDao
    NetManager.reportM4MergedEvent(
        currentBatch,
        s2sBatch,
        NetListener { code, info ->
            GlobalRef.ioScope.launch {
                val decision = SdkLog.getMergedDeleteDecision(code, info, currentBatch, s2sBatch)
                val normalSuccess = decision.normalSuccess
                val s2sSuccess = decision.s2sSuccess
                val clientLogSuccess = decision.clientLogSuccess
                val deleteIds = currentBatch.map { it.id }.toLongArray()
                if (normalSuccess && deleteIds.isNotEmpty()) {
                    // 仅本次批次成功后才删除
                    log4WwyDao?.deleteLogByIds(deleteIds)
                }
                // Rows are deleted per type, and types other than s2s_firebase_roas and
                // sdk_client_log are never deleted here.
                val s2sDeletePart = s2sBatch.filter { e ->
                    when (e.type) {
                        "s2s_firebase_roas" -> s2sSuccess
                        "sdk_client_log" -> clientLogSuccess
                        else -> false
                    }
                }
                val s2sDeleteIds = s2sDeletePart.map { it.id }.toLongArray()
                if (s2sDeleteIds.isNotEmpty()) {
                    log4S2sDao?.deleteLogByIds(s2sDeleteIds)
                }
                // The normal index moves only after a non-empty chunk succeeds; otherwise that
                // chunk is sent again if the S2S side moves on.
                val newStartIndex =
                    if (normalSuccess && currentBatch.isNotEmpty()) {
                        endIdx
                    } else {
                        startIndex
                    }
                // A 50-row chunk with 30 roas rows deleted and 20 client-log rows kept is partial
                // and ends the round; if nothing is deleted, the index just stays.
                val s2sAllSuccess = s2sBatch.isNotEmpty() && s2sDeleteIds.size == s2sBatch.size
                // 部分 S2S 日志删除时停止本轮上报
                val s2sNeedRetry = s2sDeleteIds.isNotEmpty() && !s2sAllSuccess
                val newS2sStartIndex =
                    when {
                        s2sNeedRetry -> s2sStartIndex
                        s2sBatch.isNotEmpty() && s2sAllSuccess -> s2sEndIdx
                        else -> s2sStartIndex
                    }
                val advanced =
                    newStartIndex != startIndex || (newS2sStartIndex != s2sStartIndex)
                if (s2sNeedRetry) {
                    SdkLog.isReporting = false
                    SdkLog.isReporting4S2s = false
                    return@launch
                }
                // If neither index moved, stopping keeps the same chunks from being resent
                // forever.
                if (!advanced) {
                    SdkLog.isReporting = false
                    SdkLog.isReporting4S2s = false
                    return@launch
                }
                SdkLog.reportMergedLogsInBatches(
                    allLogs,
                    allS2sLogs,
                    newStartIndex,
                    newS2sStartIndex,
                )
            }
        },
    )
}
