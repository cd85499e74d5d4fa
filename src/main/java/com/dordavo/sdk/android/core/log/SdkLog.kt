/*
 * Keeps the SDK's shared logging state and drives uploads and sessions. attachForForegroundLogging
 * (or init) starts two loops on GlobalRef.ioScope: an s2s upload loop and a session-stay loop.
 * Both loops start after a random 1–3 s delay, repeat every 30 s, and keep going only while the
 * volatile isTimerStart stays true. detachForBackgroundLogging clears that flag, runs one last s2s
 * and td upload, ends the session and removes the network callback. addLog writes NORMAL rows
 * under addLogLock and starts an upload after every 30 rows. getMergedDeleteDecision reads the
 * server reply to decide which uploaded batches may be deleted.
 */
package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.net.NetworkMonitor
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.RandomUtils
import org.json.JSONObject


const val MAX_REPORT_BATCH_SIZE = 50

const val S2S_EVENT_TYPE_SDK_CLIENT_LOG = "sdk_client_log"

/**
 * This works out to 30 000 ms, the wait between rounds in both startReportTimerLoop and
 * startSessionLoop.
 */
const val SCH_DURATION = 30 * 1000L //30秒

const val TD_LOG_CNT = 50
const val S2S_LOG_CNT = 50
const val LOG_CNT = 30
const val BATCH_SIZE = 100
const val NETWORK_REPORT_MIN_INTERVAL = 30_000L

private const val CLIENT_SDK_LOG_MSG_MAX = 8000
const val S2S_EVENT_TYPE_WWY = "NORMAL"
/**
 * This text is the same as the type literal that getMergedDeleteDecision looks for when it judges
 * the s2s channel.
 */
const val S2S_EVENT_TYPE_FIREBASE_ROAS = "s2s_firebase_roas"

internal object SdkLog {

    /**
     * Holds the coroutine running startReportTimerLoop. startReportTimer cancels the old one
     * first, so one start leaves only one loop running.
     */
    private var reportLogJob: Job? = null

    private var networkStateCallback: NetworkMonitor.NetworkStateCallback? = null

    private var staySessionJob: Job? = null

    internal var sessionID: String? = null

    internal var sessionStart: Long = 0

    internal var sessionStayStart: Long = 0

    /**
     * EndSessionAction is launched and not awaited. The flag is cleared and the stay job cancelled
     * straight away, whether or not that action has finished.
     */
    private fun endSession() {
        GlobalRef.ioScope.launch {
            EndSessionAction()()
        }
        isTimerStart = false
        stopSessionStayTimer()
    }

    /**
     * Milliseconds times 1000 plus a random 0–999. For example, 5000 ms and a random 417 give
     * "5000417".
     */
    private fun generateSessionID() = (Utils.getCurrentMillionsSeconds() * 1000 + (Math.random() * 1000).toInt()).toString()

    /**
     * Decides which parts of a merged upload may be deleted locally, based on the
     * per-channel result codes in the server response.
     */
    internal fun getMergedDeleteDecision(
        result: ErrorCode,
        info: JSONObject,
        normalBatch: List<SdkLog4WwyEntity>,
        s2sBatch: List<SdkLog4S2sEntity>
    ): MergedDeleteDecision {
        // Any result other than SUCCESS returns all false, so nothing is deleted.
        if (result != ErrorCode.SUCCESS) {
            return MergedDeleteDecision()
        }
        // An empty normal batch counts as success so it never blocks deletion. If the "normal"
        // object or its code is missing, the code reads as -1 and counts as failure.
        val normalSuccess = if (normalBatch.isNotEmpty()) {
            val success = (info.optJSONObject("normal")?.optInt("code", -1) ?: -1) == 0
            if (success) {
                // Only on success is normal.data.msgIds.msgid stored in SdkConfig.userLastMsgId. A
                // missing value or -1 leaves the stored value as it was.
                val msgId = info.optJSONObject("normal")
                    ?.optJSONObject("data")
                    ?.optJSONObject("msgIds")
                    ?.optLong("msgid", -1L)
                if (msgId != null && msgId != -1L) {
                    SdkConfig.userLastMsgId = msgId
                }
            }
            success
        } else {
            true
        }
        // The "s2s" code is checked only when the batch holds s2s_firebase_roas rows. Otherwise
        // this channel counts as success.
        val s2sSuccess = if (s2sBatch.any { it.type == "s2s_firebase_roas" }) {
            (info.optJSONObject("s2s")?.optInt("code", -1) ?: -1) == 0
        } else {
            true
        }
        // The "client_log" code is checked only when the batch holds sdk_client_log rows.
        val clientLogSuccess = if (s2sBatch.any { it.type == "sdk_client_log" }) {
            (info.optJSONObject("client_log")?.optInt("code", -1) ?: -1) == 0
        } else {
            true
        }
        return MergedDeleteDecision(normalSuccess, s2sSuccess, clientLogSuccess)
    }

    /**
     * startSessionLoop calls this once per round.
     */
    internal suspend fun recordStaySession() = withContext(Dispatchers.IO) {
        recordStaySessionTask()
    }

    private fun reportToWwyOnNetworkChange() {
        GlobalRef.ioScope.launch {
            reportToWwyOnNetworkChangeTask()
        }
    }

    internal suspend fun s2sReport() = withContext(Dispatchers.IO) {
        reportMergedS2sLogs()
    }

    internal suspend fun reportTd() = withContext(Dispatchers.IO) {
        reportTdLogs()
    }

    internal suspend fun reportMergedLogsInBatches(
        allNormalLogs: List<SdkLog4WwyEntity>,
        allS2sLogs: List<SdkLog4S2sEntity>,
        batchSize: Int,
        s2sBatchSize: Int
    ) = withContext(Dispatchers.IO) {
        reportMergedLogsInBatchesTask(batchSize, allNormalLogs, s2sBatchSize, allS2sLogs)
    }

    private fun startReportTimer() {
        isTimerStart = true
        reportLogJob?.cancel()
        // RandomUtils.nextInt leaves out its upper bound, so the first upload waits 1000 to 2999
        // ms.
        val s: Int = RandomUtils.nextInt(1000, 3000)
        reportLogJob = GlobalRef.ioScope.launch {
            startReportTimerLoop(s)
        }
    }

    private fun startSession() {
        isTimerStart = true
        // startSession sets a new ID and makes the stay start equal to the session start.
        sessionID = generateSessionID()
        sessionStart = Utils.getCurrentMillionsSeconds()
        sessionStayStart = sessionStart
        staySessionJob?.cancel()
        val delay = RandomUtils.nextInt(1000, 3000)
        staySessionJob = GlobalRef.ioScope.launch {
            startSessionLoop(delay)
        }
    }

    /**
     * Clearing isTimerStart makes both loops exit at their next check. The final s2s and td
     * uploads run in separate coroutines, so neither waits for the other.
     */
    private fun stopReportTimer() {
        isTimerStart = false
        reportLogJob?.cancel()
        reportLogJob = null
        GlobalRef.ioScope.launch {
            stopReportS2s()
        }
        GlobalRef.ioScope.launch {
            stopReportTd()
        }
    }

    private fun stopSessionStayTimer() {
        staySessionJob?.cancel()
        staySessionJob = null
    }

    /**
     * Counts addLog inserts since the last upload that the count itself started.
     */
    private var logCnt = AtomicInteger(0)

    internal var s2sLogCnt = AtomicInteger(0)

    @Volatile
    internal var lastNetworkReportTime: Long = 0

    /**
     * Both loops read this at every round. endSession and stopReportTimer clear it. init,
     * startReportTimer and startSession set it.
     */
    @Volatile
    internal var isTimerStart: Boolean = false

    @Volatile
    internal var isReporting: Boolean = false

    @Volatile
    internal var isReporting4S2s: Boolean = false

    @Volatile
    internal var isReporting4Td: Boolean = false

    /**
     * Makes addLog calls run one at a time, so two calls cannot read the same largest msg_id.
     */
    internal val addLogLock = Mutex()

    fun addLog(event: String?, eventValue: String) {
        // The JSON is parsed on the calling thread, so bad JSON throws to the caller and is not
        // swallowed here.
        val eventValueJson = JSONObject(eventValue)
        GlobalRef.ioScope.launch {
            addLogLock.withLock {
                try {
                    eventValueJson.put(
                        "event_time",
                        Utils.getCurrentMillionsSeconds()
                    )
                } catch (_: Exception) {
                }
                try {
                    val installId = Utils.getLaunchID()
                    val sdkLog4WwyEntity = SdkLog4WwyEntity().apply {
                        // The new msg_id is one above the table's largest, or 1 when the table is
                        // empty; a largest of 41 gives 42. A null DAO throws here and is caught
                        // below.
                        msg_id = (SdkDbConfig.log4WwyDao!!.getMaxMsgID() ?: 0) + 1
                        id = Utils.getNextId()
                        cevid = Utils.getCevid(id)
                        launcher_id = installId.toLong()
                        type = "NORMAL"
                        // A null event throws, so the catch logs "add log failed" and no row is
                        // inserted.
                        name = event!!
                        value = eventValueJson.toString()
                        time = Utils.getCurrentSeconds()
                    }
                    SdkDbConfig.log4WwyDao?.insertLog(sdkLog4WwyEntity)

                    // Every 30 logs trigger an upload
                    val currentCount = logCnt.incrementAndGet()

                    // The upload is awaited while the lock is held, so other addLog calls wait
                    // until it ends. The counter is then reset to 0.
                    if (currentCount >= 30) {
                        s2sReport()
                        logCnt.set(0)
                    }
                } catch (_: Exception) {
                    Log.i("MaxxSdk", "add log failed")
                }
            }
        }
    }

    internal var log4TdCnt = AtomicInteger(0)

    fun addS2sLog(event: String?, eventValue: JSONObject) {
        // A null or empty event is dropped before any coroutine is launched.
        if (event.isNullOrEmpty()) {
            return
        }

        GlobalRef.ioScope.launch {
            S2sLogAction(event, eventValue)()
        }
    }

    fun addTdLog(event: String?, eventValue: JSONObject) {
        // Turning the object into a string and back makes a separate object before launch, so
        // changes the caller makes later do not reach the queued log.
        val eventMapUpload = JSONObject(eventValue.toString())
        GlobalRef.ioScope.launch {
            TdLogAction(eventMapUpload, event)()
        }
    }

    internal fun attachForForegroundLogging() {
        startReportTimer()
        startSession()
        networkStateCallback = NetworkMonitor.NetworkStateCallback {
            reportToWwyOnNetworkChange()
        }
        // The callback is registered after both loops have started.
        NetworkMonitor.registerCallback(networkStateCallback!!)
    }

    internal fun detachForBackgroundLogging() {
        stopReportTimer()
        endSession()
        networkStateCallback?.let { NetworkMonitor.unregisterCallback(it) }
        networkStateCallback = null
    }

    internal fun enqueueClientSdkLog(tag: String, message: String) {
        GlobalRef.ioScope.launch {
            // The fully qualified name calls the top-level function in this package, not this
            // member again.
            com.dordavo.sdk.android.core.log.enqueueClientSdkLog(tag, message)
        }
    }

    /**
     * Starts the loops only when they are not running. Unlike attachForForegroundLogging, it
     * registers no network callback.
     */
    fun init() {
        if (!isTimerStart) {
            startReportTimer()
            startSession()
        }
        isTimerStart = true
    }

    /**
     * Every field defaults to false, which means delete nothing.
     */
    internal data class MergedDeleteDecision(
        val normalSuccess: Boolean = false,
        val s2sSuccess: Boolean = false,
        val clientLogSuccess: Boolean = false
    )
}
