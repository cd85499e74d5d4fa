/*
 * Detects main-thread stalls by posting a no-op probe to the main looper and waiting for it to run
 * within a timeout. start() launches a loop on GlobalRef.ioScope that sleeps configInterval
 * seconds and then calls checkForAnr(). A missed deadline goes to handleAnr(), which snapshots the
 * main-thread stack, hands it to reportAnr() and, if enabled, to restartApplication(). reportAnr()
 * sends at most one report per ten minutes, appends to the persisted timestamp list and derives a
 * tiered score from it. create() fixes the settings once and should run before start(), since the
 * loop reads these fields on every pass; stop() clears isRunning and cancels the loop job.
 */
package com.dordavo.sdk.android.core

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

object AnrChecker {
    /**
     * Both defaults are in seconds and are multiplied by 1000 where they are used.
     */
    private const val DEFAULT_TIMEOUT = 4L
    private const val DEFAULT_INTERVAL = 5L

    @Volatile
    private var isConfigured = false // 标记 create() 是否已调用过（防重复配置）

    @Volatile
    private var isInitialized = false // 标记是否已初始化

    @Volatile
    internal var isRunning = false // 标记是否正在监测

    private val configMutex = Mutex() // 确保 create() 串行化

    // 保存用户配置参数
    @Volatile
    private var configTimeout: Long = DEFAULT_TIMEOUT
    @Volatile
    private var configAutoRestart: Boolean = false
    @Volatile
    private var configInterval: Long = DEFAULT_INTERVAL

    // 协程作用域的 Job
    private var supervisionJob: Job? = null

    // ANR 上次上报时间（内存，用于快速去重）
    @Volatile
    private var lastAnrReportTime: Long = 0


    /**
     * Ten minutes, which is 600,000 ms.
     */
    private const val ANR_REPORT_MIN_INTERVAL_MS = 10L * 60 * 1000 // 10分钟

    // API 28+ 使用异步 Handler (绕过 barrier)，低版本降级到 Handler(Looper)
    // 首次访问时创建
    private val mainHandler: Handler by lazy {
        // Async handlers post messages that are not held behind synchronization barriers, so the
        // probe is not delayed by a barrier waiting in the queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler.createAsync(Looper.getMainLooper())
        } else {
            Handler(Looper.getMainLooper())
        }
    }

    // ========== 数据类 ==========

    internal data class AnrInfo(
        val timestamp: Long,
        val elapsedTime: Long,
        val timeoutDuration: Long,
        val mainThreadStackTrace: String
    )

    // ========== 核心功能方法 ==========

    /**
     * 检查主线线程是否阻塞（挂起协程版本）
     * - 向主线程投递探针任务（使用 kotlinx.coroutines.CompletableDeferred + withTimeoutOrNull）
     * - 等待在指定时长内无响应 -> 判定 ANR
     */
    internal suspend fun checkForAnr() {
        /**
         * The clock starts before the post, so elapsedTime covers the whole wait, including the
         * timeout itself.
         */
        val startTime = System.currentTimeMillis()
        val responded = CompletableDeferred<Unit>()

        // Handler.post 是线程安全的
        mainHandler.post { responded.complete(Unit) }

        /**
         * Converts seconds to milliseconds; for example, a timeout of 4 gives 4000 ms.
         */
        val timeoutMillis = 1000 * configTimeout
        /**
         * This returns null only if the probe has not run before the deadline. The probe stays
         * queued, and when it runs later it completes a deferred that nobody awaits any more.
         */
        val completed = withTimeoutOrNull(timeoutMillis) {
            responded.await()
        }

        if (completed == null) { // 超时
            // Because this is measured after the timeout fired, the value is at least
            // timeoutMillis.
            val elapsedTime = System.currentTimeMillis() - startTime
            handleAnr(elapsedTime)
        }
    }

    // ========== ANR 计算方法 ==========

    /**
     * 收集 ANR 信息（timestamp、elapsedTime、timeoutDuration、mainThreadStackTrace）
     */
    private fun collectAnrInfo(elapsedTime: Long): AnrInfo {
        // The stack is captured here on the IO scope, so it shows the main thread slightly after
        // the deadline, not at the exact moment of the timeout.
        return AnrInfo(
            timestamp = System.currentTimeMillis(),
            elapsedTime = elapsedTime,
            timeoutDuration = 1000 * configTimeout,
            mainThreadStackTrace = getMainThreadStackTrace()
        )
    }

    /**
     * 获取主线程堆栈
     */
    private fun getMainThreadStackTrace(): String {
        return runCatching {
            // Reads the main thread's stack from a background thread. Any exception becomes the
            // returned text, so the report is still sent.
            Looper.getMainLooper().thread.stackTrace.joinToString("\n") { it.toString() }
        }.getOrElse { e ->
            Log.e(
                "MaxxSdk",
                "Failed to get stack trace: ${e.message}"
            )
            "Failed to get stack trace: ${e.message}"
        }
    }

    /**
     * 处理 ANR 事件
     * - 收集 ANR 信息
     * - 上报 ANR 事件
     * - 如果配置了自动重启，执行重启操作
     */
    private fun handleAnr(elapsedTime: Long) {
        // Without a context the restart cannot run, so the whole handling is dropped, including
        // the report.
        val context = GlobalRef.context
        if (context == null) {
            Log.e("MaxxSdk", "ANR detected but context is null, cannot handle")
            return
        }

        // Reporting and restarting run in a separate coroutine, so checkForAnr() returns right
        // away and the loop goes on.
        GlobalRef.ioScope.launch {
            // 1. 收集 ANR 信息
            val anrInfo = collectAnrInfo(elapsedTime)

            // 2. 上报 ANR 事件
            reportAnr(anrInfo)

            // 3. 如果需要，重启应用
            if (configAutoRestart) {
                Log.w("MaxxSdk", "ANR detected, restarting application...")
                restartApplication(context)
            } else {
                Log.w("MaxxSdk", "ANR detected but auto-restart is disabled")
            }
        }
    }

    /**
     * 上报 ANR 事件到埋点平台
     * - 记录 ANR 时间戳并计算 ANR_SCORE
     * - 上报 anr_detected 事件到埋点平台
     * - 10 分钟内不重复上报
     *
     * @param anrInfo ANR 信息
     */
    internal fun reportAnr(anrInfo: AnrInfo) {
        runCatching {
            // 首次调用时从持久化读取，避免读到默认值 0
            if (lastAnrReportTime == 0L) {
                // Seeds the in-memory value from the first persisted entry, or 0 if the list is
                // empty, so the throttle survives a process restart.
                lastAnrReportTime = Utils.getAnrTimestamps().firstOrNull() ?: 0L
            }

            val now = anrInfo.timestamp
            val interval = now - lastAnrReportTime

            // For example, last = 1,000,000 and now = 1,300,000 gives an interval of 300,000,
            // which is below 600,000, so the report is skipped. A skipped ANR does not move
            // lastAnrReportTime.
            if (lastAnrReportTime > 0 && interval < ANR_REPORT_MIN_INTERVAL_MS) {
                SdkAndroidLog.i(
                    "MaxxSdk",
                    "ANR skipped (within 10min of last report), interval=${interval / 1000}s"
                )
                return@runCatching
            }
            // 更新内存值和持久化时间戳
            lastAnrReportTime = now
            Utils.addAnrTimestamp(anrInfo.timestamp)

            // The list is re-read after the append so that the score includes this ANR.
            val anrTimestamps = Utils.getAnrTimestamps()
            val score = computeAnrScore(anrTimestamps)
            Utils.saveAnrScore(score)

            val props = JSONObject().apply {
                put("timestamp", anrInfo.timestamp)              // 时间戳
                put("elapsed_time", anrInfo.elapsedTime)         // 耗时
                put("timeout_duration", anrInfo.timeoutDuration) // 超时时长
                put("anr_data", anrInfo.mainThreadStackTrace)     // 主线程堆栈
                put("anr_data_length", anrInfo.mainThreadStackTrace.length)     //  主线程堆栈长度
                // The count is the size of the whole persisted list, not only the recent entries.
                put("anr_count", anrTimestamps.size)
                put("anr_score", score)
            }
            val userSet = JSONObject().apply {
                // Reads Utils.anrScore after saveAnrScore() has run.
                put("sdk_anr_score", Utils.anrScore)
            }
            Dispatcher.tdUserSet(userSet.toString())
            SdkManager.tdEventLog("anr_detected", props.toString())

            SdkAndroidLog.i(
                "MaxxSdk",
                "anr event reported to TD, count=${anrTimestamps.size}, score=$score"
            )
        }.onFailure { e ->
            Log.e(
                "MaxxSdk",
                "Failed to report ANR to TD",
                e
            )
        }
    }

    /**
     * 重启应用
     */
    internal fun restartApplication(context: Context) {
        runCatching {
            // This returns null when the package has no launchable activity; in that case the
            // process is not killed.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent == null) {
                Log.e(
                    "MaxxSdk",
                    "Cannot get launch intent for package: ${context.packageName}"
                )
                return@runCatching
            }
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // drops the existing task so the app opens fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)

            // 延迟杀掉当前进程，给新进程启动时间
            GlobalRef.ioScope.launch {
                // The wait gives startActivity time to hand the launch off before this process
                // ends.
                delay(500)
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }.onFailure { e ->
            Log.e(
                "MaxxSdk",
                "Failed to restart application",
                e
            )
        }
    }

    /**
     * 计算 ANR 分数
     */
    private fun computeAnrScore(timestamps: List<Long>): Int {
        // Picks the shortest window with at least two entries. For example, entries at now−30 min
        // and now−2 h give 1 in the last hour and 2 in three hours, so the score is 50. A single
        // entry always scores 5.
        if (timestamps.isEmpty()) {
            return 0
        }
        val now = System.currentTimeMillis()
        val countLastHour = countInWindow(timestamps, now, TimeUnit.HOURS.toMillis(1))
        if (countLastHour >= 2) {
            return 70
        }
        val countLast3Hours = countInWindow(timestamps, now, TimeUnit.HOURS.toMillis(3))
        if (countLast3Hours >= 2) {
            return 50
        }
        val countLast24Hours = countInWindow(timestamps, now, TimeUnit.DAYS.toMillis(1))
        if (countLast24Hours >= 2) {
            return 40
        }
        val countLast3Days = countInWindow(timestamps, now, TimeUnit.DAYS.toMillis(3))
        if (countLast3Days >= 2) {
            return 20
        }
        val countLast7Days = countInWindow(timestamps, now, TimeUnit.DAYS.toMillis(7))
        if (countLast7Days >= 2) {
            return 10
        }
        return 5
    }

    /**
     * 统计时间窗口内 ANR 数量
     */
    private fun countInWindow(timestamps: List<Long>, now: Long, windowMillis: Long): Int {
        // The lower bound is inclusive, and entries later than now also count.
        val start = now - windowMillis
        return timestamps.count { it >= start }
    }

    // ========== 生命周期管理方法 ==========

    /**
     * 启动 ANR 检测
     * - 循环执行 ANR 检测（协程版本）
     * - 通过 isRunning 标志 + cancel Job 实现可取消的循环
     * - 协程在进程存活期间持续运行（不依赖 UI 生命周期）
     * - 单次检测失败（含取消）时协程直接结束
     * - 生命周期由 GlobalRef.ioScope 管理，取消 Job 不影响作用域
     */
    fun start() {
        // Both guards return before isRunning is set, so a disabled collector never starts a job.
        if (!Utils.anrCollectEnable) {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker already running or disable")
            return
        }
        if (isRunning) {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker already running or disable")
            return
        }
        isRunning = true
        // The job is kept so that stop() can cancel it.
        supervisionJob = GlobalRef.ioScope.launch {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker started")
            // isRunning is checked on every pass, so clearing it ends the loop after the current
            // check.
            while (isActive && isRunning) {
                // runCatching also catches the CancellationException thrown by delay, so a
                // cancelled job leaves through return@launch and skips the "stopped" log.
                val result = runCatching {
                    // The first probe comes after one full interval; with the default settings
                    // that is 5 s after start().
                    delay(1000 * configInterval)
                    checkForAnr()
                }
                if (result.isFailure) {
                    return@launch
                }
            }
            SdkAndroidLog.i("MaxxSdk", "AnrChecker stopped")
        }
    }

    /**
     * 停止 ANR 检测（暂停监测，可重新启动）
     * - 协程返回后跳出 while 循环保证不会再发起新的检测
     */
    fun stop() {
        if (!Utils.anrCollectEnable) {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker is disable or not running")
            return
        }
        if (!isRunning) {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker is disable or not running")
            return
        }
        // The flag is cleared before cancelling, so a loop that has already passed its suspension
        // point still exits at its next check.
        isRunning = false
        supervisionJob?.cancel()
        supervisionJob = null
        SdkAndroidLog.i("MaxxSdk", "AnrChecker stop requested")
    }

    /**
     * 初始化并配置 ANR 检测参数
     *
     * @note 注意：create() 只能配置一次，重复调用时新配置将被忽略
     *
     * @param timeout 判定阻塞的超时时长（秒），默认 4 秒
     * @param interval ANR 检测协程的循环间隔（秒），默认 5 秒
     * @param autoRestart 检测到阻塞后是否自动重启应用，默认 false
     */
    suspend fun create(timeout: Long = DEFAULT_TIMEOUT, interval: Long = DEFAULT_INTERVAL, autoRestart: Boolean = false) {
        // When collection is disabled, isConfigured stays false, so a later call can still apply a
        // configuration.
        if (!Utils.anrCollectEnable) {
            SdkAndroidLog.i("MaxxSdk", "AnrChecker create skipped: anrCollectEnable is false")
            return
        }

        // 重复调用时忽略新配置并给出警告（后续调用不更新参数）
        configMutex.withLock {
            if (isConfigured) {
                Log.w("MaxxSdk", "AnrChecker already configured, new configuration ignored")
            } else {
                configTimeout = timeout
                configInterval = interval
                configAutoRestart = autoRestart

                isConfigured = true
            }
            isInitialized = true
        }

        // Logs the values that are in effect, which can come from an earlier call rather than from
        // this call's arguments.
        SdkAndroidLog.i(
            "MaxxSdk",
            "AnrChecker created: timeout=$configTimeout, interval=$configInterval, autoRestart=$configAutoRestart"
        )
    }
}
