/*
 * Folds all stored TD log rows into one banner revenue event, then deletes every fetched row ID,
 * including rows that were not aggregated. Revenue-type rows whose JSON type is banner have their
 * revenue summed and a time_creative entry recorded. The first such row supplies the event name
 * and base JSON. SdkLog.isReporting4Td blocks concurrent runs and is cleared on every path after
 * it is claimed.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.SdkManager
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DateFormatUtils
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Date
import kotlin.math.min

internal suspend fun reportTdLogs() {

    synchronized(SdkLog) {
        if (SdkLog.isReporting4Td) return
        SdkLog.isReporting4Td = true
    }

    try {
        val log4TdDao = SdkDbConfig.log4TdDao ?: run { SdkLog.isReporting4Td = false; return }
        val beginId = log4TdDao.getMinLogID()
        val endId = log4TdDao.getMaxLogID()
        val logs = log4TdDao.getLogByLaunchedID(beginId, endId)

        if (logs == null || logs.isEmpty()) {
            SdkLog.isReporting4Td = false
            return
        }

        val length = logs.size
        // IDs are captured up front so that deletion covers all fetched rows, banner or not.
        val ids = LongArray(length) { i -> logs[i].id }

        var newestLog: SdkLog4TdEntity? = null
        var totalRevenue: BigDecimal = BigDecimal.ZERO
        // 收集明细
        val detailList = ArrayList<String>()

        logs.forEach {
            if (StringUtils.equalsIgnoreCase(it.type, "revenue")) {
                // Malformed JSON throws here and reaches the outer catch, so nothing is sent or
                // deleted in that run.
                val jsonValue = JSONObject(it.value)
                if (StringUtils.equalsIgnoreCase(jsonValue.optString("type"), "banner")) {
                    // Only the first matching row in list order is kept. Its name and its other
                    // JSON fields are what get sent.
                    if (newestLog == null) {
                        newestLog = it
                    }

                    val revenue = BigDecimal.valueOf(jsonValue.getDouble("revenue"))
                    totalRevenue = totalRevenue.add(revenue)

                    val creativeId = jsonValue.optString("creative_id", "")
                    // time is treated as seconds. An entry looks like HHmmss_creativeId, with an
                    // empty creative part when the key is absent.
                    detailList.add(
                        DateFormatUtils.format(Date(it.time * 1000), "HHmmss") + "_" + creativeId
                    )
                }

            }
        }

        // If sending throws, deletion is skipped and the rows remain. The error is ignored, and
        // finally still clears the flag.
        try {
            if (newestLog != null) {
                val revenueJsonValue = JSONObject(newestLog!!.value)
                revenueJsonValue.put("revenue", totalRevenue.toDouble())
                revenueJsonValue.put("count", detailList.size)
                revenueJsonValue.put("banner_detail", detailList.joinToString(separator = ","))
                SdkManager.tdEventLog(newestLog!!.name, revenueJsonValue.toString())
            }

            val log4TdDaoDelete = SdkDbConfig.log4TdDao
            // 每批最多删除 100 条
            var i = 0
            // Deletes in slices of at most 100 IDs. For 250 IDs the ranges are 0–100, 100–200 and
            // 200–250.
            while (i < ids.size) {
                val end = min(i + 100, ids.size)
                val pageIds = ids.copyOfRange(i, end)
                log4TdDaoDelete?.deleteLogByIds(pageIds)
                i = end
            }
        } catch (e: Exception) {
            // 上报或删除失败时直接忽略
        } finally {
            SdkLog.isReporting4Td = false
        }


    } catch (e: Exception) {
        SdkLog.isReporting4Td = false
        Log.w("MaxxSdk", "report td error")
    }


}
