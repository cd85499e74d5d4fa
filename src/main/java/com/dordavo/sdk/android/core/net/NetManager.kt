/*
 * Sends the SDK's server requests over OkHttp and makes sure a login has succeeded before each
 * business call, keeping the session token and user fields in memory. Each public request method
 * builds a RequestMessage and launches a coroutine on GlobalRef.ioScope. That coroutine awaits
 * innerLogin, then passes the message to requestWithMessage, which stamps identity fields,
 * encrypts the payload, posts it to the current host and decrypts the reply into an ErrorCode and
 * data pair for the NetListener. Concurrent logins share one CompletableDeferred guarded by
 * loginMutex, while hostMutex guards the current host and a failure counter that moves traffic to
 * a secondary host after five failures in a row. After a successful login a coroutine polls remote
 * config every five minutes, and it can be paused and resumed around background and foreground.
 */
package com.dordavo.sdk.android.core.net

import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.ServerConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.Dispatcher
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.crypto.RequestBodyDecrypt
import com.dordavo.sdk.android.core.crypto.RequestEncryptManager
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkLog4S2sEntity
import com.dordavo.sdk.android.core.log.SdkLog4WwyEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Used for the registration date sent as a user-set-once property; the pattern carries no zone, so
 * innerLogin converts the instant to UTC before formatting.
 */
private val DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

object NetManager {
    // The literal is a valid media type, so toMediaTypeOrNull returns non-null here.
    private val JSON_HEADER = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    // One shared client for every request; a connect over 5 s or a read over 10 s throws, which
    // requestWithMessage catches and counts through recordFailure.
    private val HTTP_CLIENT = OkHttpClient().newBuilder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    // True while a login coroutine runs; set while holding loginMutex and cleared in that
    // coroutine's finally block.
    @Volatile
    private var isLogining = false
    private val loginMutex = Mutex()
    // Result of the in-flight login that later callers await; null when no login is running.
    private var loginDeferred: CompletableDeferred<Pair<ErrorCode, JSONObject>>? = null
    // Empty until a login succeeds; isLoginSuccess and innerLogin treat any non-blank value as
    // logged in, and requestWithMessage sends it on every request, including the login itself.
    private var token = ""
    // 0 until a login succeeds in this process; requestWithMessage only overrides the message's
    // uid when this is positive.
    private var uid = 0L
    private var inviteCode = ""
    private var sdkRegTime = 0L
    // Server time from the login reply, echoed back to login callers as "now".
    private var serverNow = 0L

    // While false, innerLogin returns FAILED without contacting the server, so every request
    // method that needs a login reports FAILED to its listener.
    @Volatile
    var canLogin = false
    // Maps the full request URL (host plus encrypted path) to the plain API url needed to decrypt
    // that request's response; a repeated URL overwrites its entry.
    private val urlCache: MutableMap<String, String> = ConcurrentHashMap()

    private var remoteConfigPollJob: Job? = null
    // Five minutes, that is 300,000 ms between poll rounds.
    private val remoteConfigPollIntervalMs = TimeUnit.MINUTES.toMillis(5)
    // While true, startRemoteConfigPolling returns at once, so a login that finishes in the
    // background does not restart polling.
    @Volatile
    private var remoteConfigPollPausedForBackground = false

    // Empty until the first getURL, which fills it with the primary host; recordFailure may
    // replace it with the secondary host.
    private var currentHost = ""
    // Consecutive failed requests; reset by any received response and by a host switch.
    private var failureCount = 0
    private val hostMutex = Mutex()

    // Returns early when the payload's version equals the stored one, so an unchanged config is
    // neither parsed nor persisted; a blank version is always applied and leaves the stored
    // version as it was.
    private fun applyRemoteConfigPayload(data: JSONObject) {
        val ver = data.optString("config_version", "")
        if (ver.isNotBlank() && ver == SdkConfig.remoteConfigVersion) return
        if (ver.isNotBlank()) {
            SdkConfig.remoteConfigVersion = ver
        }
        // Key presence and value type are checked apart: an "adconfig" key whose value is not an
        // object clears the persisted ad config in shared preferences but leaves
        // SdkConfig.adConfig in memory as it was.
        val hasConfig = data.has("config")
        val hasAd = data.has("adconfig")
        val configObj = data.optJSONObject("config")
        val adObj = data.optJSONObject("adconfig")
        if (hasConfig && configObj != null) {
            SdkConfig.onlineConfig = configObj
            try {
                // If parsing fails, onlineConfig already holds the new object while serverConfig
                // keeps its previous value.
                SdkConfig.serverConfig = JsonUtil.parseObject(configObj.toString(), ServerConfig::class.java)
            } catch (_: Exception) {
            }
        }
        if (hasAd && adObj != null) {
            SdkConfig.adConfig = adObj
            try {
                if (StringUtils.isNotBlank(adObj.optString("abGroupName"))) {
                    val params = JSONObject()
                    params.put("sdk_ad_group_name", adObj.optString("abGroupName"))
                    Dispatcher.tdSuperProperties(params.toString())
                }
            } catch (_: JSONException) {
            }
        } else if (hasAd) {
            // Stores an empty string rather than removing the key.
            val sp = Utils.getSharedPreferences()
            val edit = sp.edit()
            edit.putString("sdk_ad_config", "")
            edit.apply()
        }
        // Persists whatever SdkConfig now holds for both parts, so a part absent from this payload
        // is written with its earlier in-memory value.
        if (hasConfig || hasAd) {
            Utils.persistPolledRemoteConfig(SdkConfig.onlineConfig, SdkConfig.adConfig)
        }
    }

    // Cancels any earlier loop before launching a new one; the first fetch comes only after a full
    // interval, not immediately.
    private fun startRemoteConfigPolling() {
        if (remoteConfigPollPausedForBackground) {
            return
        }
        remoteConfigPollJob?.cancel()
        remoteConfigPollJob = GlobalRef.ioScope.launch {
            while (isActive) {
                delay(remoteConfigPollIntervalMs)
                // Logged-out rounds are skipped without starting a login; the loop keeps waiting
                // for a token.
                if (!isLoginSuccess()) {
                    continue
                }
                try {
                    val message = RequestMessage.createRemoteConfigPollMessage()
                    val result = requestWithMessage(message)
                    // Failed results are dropped, and the next attempt comes one interval later.
                    if (result.first == ErrorCode.SUCCESS) {
                        applyRemoteConfigPayload(result.second)
                    }
                } catch (e: Exception) {
                    Log.w("NetManager", "remote config poll failed", e)
                }
            }
        }
    }

    // The order methods share one pattern: params are built on the caller's thread, then a
    // coroutine logs in first, forwards a login failure and its data to the listener, and
    // otherwise sends the request. The listener runs on that io coroutine, not on the caller's
    // thread.
    fun cancelOrder(itemId: String, orderId: String, errCode: Int, listener: NetListener) {
        // A LinkedHashMap keeps the parameters in insertion order.
        val params = LinkedHashMap<String, Any>()
        params["item_id"] = itemId
        params["orderID"] = orderId
        params["errCode"] = errCode

        val message = RequestMessage("pc")
        message.addParams(params)
        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // A fresh random uuid goes with each call, so two calls for the same item carry different
    // values; remark is left out when empty.
    fun createPayOrder(itemId: String, productType: Int, remark: String, channel: Int, price: Double, currency: String, listener: NetListener) {
        val params = LinkedHashMap<String, Any>()
        params["item_id"] = itemId
        params["product_type"] = productType
        params["channel"] = channel
        params["uuid"] = UUID.randomUUID().toString()
        params["price"] = price
        params["currency"] = currency
        if (remark.isNotEmpty()) {
            params["remark"] = remark
        }

        val message = RequestMessage("ps")
        message.addParams(params)
        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // Checks only that a token is held, not that the server still accepts it.
    fun isLoginSuccess(): Boolean {
        return StringUtils.isNotBlank(this.token)
    }

    // A cached token also counts as success, so each successful call cancels and relaunches
    // polling, which restarts the five-minute wait.
    fun login(listener: NetListener?) {
        GlobalRef.ioScope.launch {
            val result = innerLogin()
            if (result.first == ErrorCode.SUCCESS) {
                startRemoteConfigPolling()
            }
            listener?.onRequestResult(result.first, result.second)
        }
    }

    // The flag is set before cancelling, so later startRemoteConfigPolling calls do nothing until
    // resume clears it.
    fun pauseRemoteConfigPollingForBackground() {
        remoteConfigPollPausedForBackground = true
        remoteConfigPollJob?.cancel()
        remoteConfigPollJob = null
    }

    // Sends no parameters of its own; only the identity fields added in requestWithMessage.
    fun queryUnshippedOrder(listener: NetListener) {
        val message = RequestMessage("pu")

        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // The purchase token is sent under "receipt" and the receipt under "gpReceipt"; channel is
    // fixed at 2, as in restore and shipmentOrder.
    fun receiptVerify(itemId: String, orderId: String, purchaseToken: String, receipt: String, listener: NetListener) {
        val params = LinkedHashMap<String, Any>()
        params["item_id"] = itemId
        params["orderID"] = orderId
        params["receipt"] = purchaseToken
        params["gpReceipt"] = receipt
        params["channel"] = 2

        val message = RequestMessage("pp")
        message.addParams(params)
        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // Handlers are called in registration order on the login coroutine, after the token and
    // configs are set and before waiters receive the result.
    fun registerSdkLoginSuccessHandler(handler: SdkLoginSuccessHandler) {
        sdkLoginSuccessHandlers.add(handler)
    }


    // The merged message is built before the login wait, from the lists as they stand at call
    // time.
    fun reportM4MergedEvent(normalLogs: List<SdkLog4WwyEntity>, s2sLogs: List<SdkLog4S2sEntity>, listener: NetListener) {
        val msg = RequestMessage.createM4MergedEventMessage(normalLogs, s2sLogs)
        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(msg)
            listener.onRequestResult(result.first, result.second)
        }
    }

    fun restore(productId: String, purchaseToken: String, transId: String, listener: NetListener) {
        val params = LinkedHashMap<String, Any>()
        params["item_id"] = productId
        params["channel"] = 2
        params["receipt"] = purchaseToken
        // The same transId goes under both "origin" and "transId", and the object is sent as a
        // JSON string parameter.
        val transIds = JSONObject()
        transIds.put("origin", transId)
        transIds.put("transId", transId)
        params["transIds"] = transIds.toString()
        val message = RequestMessage("pr")
        message.addParams(params)

        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // Without a token it waits 30 s and then starts polling anyway, relying on the loop to skip
    // rounds until login succeeds. If the app goes to the background within those 30 s, the
    // delayed start returns early because the pause flag is set again.
    fun resumeRemoteConfigPollingAfterForeground() {
        remoteConfigPollPausedForBackground = false
        if (isLoginSuccess()) {
            startRemoteConfigPolling()
        } else {
            GlobalRef.ioScope.launch {
                delay(TimeUnit.SECONDS.toMillis(30))
                startRemoteConfigPolling()
            }
        }
    }

    fun shipmentOrder(itemId: String, orderID: String, receipt: String, listener: NetListener) {
        val params = LinkedHashMap<String, Any>()
        params["item_id"] = itemId
        params["orderID"] = orderID
        params["receipt"] = receipt
        params["channel"] = 2

        val message = RequestMessage("pd")
        message.addParams(params)
        GlobalRef.ioScope.launch {
            val response = innerLogin()
            if (response.first != ErrorCode.SUCCESS) {
                listener.onRequestResult(response.first, response.second)
                return@launch
            }
            val result = requestWithMessage(message)
            listener.onRequestResult(result.first, result.second)
        }
    }

    // Throws only cancellation. Otherwise it returns SUCCESS with the reply's data (or an empty
    // object), FAILED with the server's data on a non-success code, or FAILED with an empty object
    // on malformed JSON or any other exception.
    private suspend fun requestWithMessage(message: RequestMessage): Pair<ErrorCode, JSONObject> {
        try {
            // Identity fields are set before encryption so they are part of the encrypted payload.
            // Before login the token is empty and the in-memory uid is 0, so the stored uid that
            // the login message carries is kept.
            if (uid > 0) message.setUid(uid)
            message.setYuid(Utils.yuid()).setToken(token).setVerifyParams()
            val params = message.parameters
            val apiUrl = message.url
            // The result holds the encrypted path at index 0, which is appended to the host, and
            // the encrypted body at index 1.
            val encrypted = RequestEncryptManager.encrypted(apiUrl, params.toString())
            val requestPath = encrypted[0]
            val requestUrl = getURL(requestPath)
            // The decryption of the response is keyed by the original API url.
            urlCache[requestUrl] = apiUrl
            val body = encrypted[1].toRequestBody(JSON_HEADER)
            // The trace header carries 1 for a test user and 0 otherwise; the request id is a
            // dash-free random UUID, so every request has its own id.
            val testUser = if (Utils.isTestUser()) 1 else 0
            val request = Request.Builder()
                .header("x-request-id", UUID.randomUUID().toString().replace("-", ""))
                .header("x-request-force-trace", testUser.toString())
                .url(requestUrl)
                .post(body)
                .build()
            val call: Call = HTTP_CLIENT.newCall(request)
            // Suspends until the call finishes; any exception thrown here reaches the outer catch
            // and counts as a host failure.
            val response = call.await()
            try {
                // Any received response resets the failure count, since the HTTP status is not
                // checked here.
                recordSuccess()
                // Looks up the API url by the URL on the response's request, the same string
                // stored in urlCache before sending.
                val url = urlCache[response.request.url.toString()]
                val respBody = response.body?.string().orEmpty()
                val respJson = RequestBodyDecrypt.decryptBody(respBody, url!!)
                val jsonResponse = JSONObject(respJson)
                val code = jsonResponse.optInt("code")
                val data = jsonResponse.optJSONObject("data")
                // A reply without "code" reads as 0 through optInt and is compared with
                // ErrorCode.SUCCESS.code like any other value.
                if (code == ErrorCode.SUCCESS.code) {
                    return Pair(ErrorCode.SUCCESS, data ?: JSONObject())
                } else {
                    SdkAndroidLog.i("NetManager", "response code failure resp" + respJson + ",request " + params)
                    return Pair(ErrorCode.FAILED, data ?: JSONObject())
                }
            } catch (e: JSONException) {
                // A reply that does not parse as JSON returns FAILED without counting a host
                // failure; the finally block closes the response on every path.
                return Pair(ErrorCode.FAILED, JSONObject())
            } finally {
                response.close()
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling a caller, such as the polling job, stops the coroutine
            // instead of counting as a network failure.
            throw e
        } catch (e: Exception) {
            Log.e("NetManager", "request failure", e)
            // Any other exception, including a failed decryption, counts toward the host switch.
            recordFailure()
        }
        return Pair(ErrorCode.FAILED, JSONObject())
    }

    // Fixes the host on first use and reads it under hostMutex, so it never sees a half-finished
    // switch made by recordFailure.
    private suspend fun getURL(path: String): String {
        return hostMutex.withLock {
            if (currentHost.isEmpty()) {
                currentHost = SdkConfig.sdkHost()
            }
            currentHost + path
        }
    }

    // Concurrent callers wait on the same in-flight login instead of starting another one.
    private suspend fun innerLogin(): Pair<ErrorCode, JSONObject> {
        // A held token answers at once with uid and invite code only; unlike a fresh login, the
        // result has no "now" or "config".
        if (StringUtils.isNotBlank(token)) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("uid", uid)
                jsonObject.put("invite_code", inviteCode)
                return Pair(ErrorCode.SUCCESS, jsonObject)
            } catch (e: JSONException) {
                return Pair(ErrorCode.FAILED, JSONObject())
            }
        }
        // First check: if a login is already running, join it instead of starting another.
        val waitOn = loginMutex.withLock { if (isLogining) loginDeferred else null }
        if (waitOn != null) {
            return waitOn.await()
        }
        // Checked again under the lock because another caller may have started a login between the
        // two locks. When canLogin is false, the caller gets an already-completed FAILED result.
        val deferred = loginMutex.withLock {
            (if (isLogining) loginDeferred else null)
                ?: if (!canLogin) {
                    CompletableDeferred<Pair<ErrorCode, JSONObject>>().also { early ->
                        early.complete(Pair(ErrorCode.FAILED, JSONObject()))
                    }
                } else {
                    // Set while holding the lock, so any caller that takes the lock next joins
                    // this login.
                    isLogining = true
                    CompletableDeferred<Pair<ErrorCode, JSONObject>>().also { def ->
                        loginDeferred = def
                        // The login runs in its own ioScope coroutine rather than the caller's, so
                        // cancelling one waiting caller does not cancel the login for the others.
                        GlobalRef.ioScope.launch {
                            try {
                                try {
                                    val params = RequestMessage.createLoginMessage()
                                    val invokeResult = requestWithMessage(params)
                                    val code = invokeResult.first
                                    val data = invokeResult.second
                                    if (code == ErrorCode.SUCCESS) {
                                        uid = data.optLong("uid")
                                        // These reads need an "info" object; if it is missing, the
                                        // exception is caught below and every waiter gets FAILED.
                                        inviteCode = data.optJSONObject("info")!!.optString("invite_code")
                                        sdkRegTime = data.optJSONObject("info")!!.optLong("reg_time")
                                        val isTestUser = data.optJSONObject("info")!!.optBoolean("isTestUser", false)
                                        val logCollect = data.optJSONObject("info")?.optBoolean("logCollect", false) ?: false
                                        // Once this is set, new innerLogin calls take the fast
                                        // path and no longer wait on the deferred.
                                        token = data.optString("token")
                                        val remoteConfigPayloadVersion = data.optString("config_version", "")
                                        if (remoteConfigPayloadVersion.isNotBlank()) {
                                            SdkConfig.remoteConfigVersion = remoteConfigPayloadVersion
                                        }
                                        SdkConfig.onlineConfig = data.optJSONObject("config")
                                        if (SdkConfig.onlineConfig != null) {
                                            SdkConfig.serverConfig = JsonUtil.parseObject(SdkConfig.onlineConfig.toString(), ServerConfig::class.java)
                                        }
                                        // msgId falls back to 0 when "info" or the field is
                                        // absent.
                                        SdkConfig.userLastMsgId = data.optJSONObject("info")?.optLong("msgId") ?: 0L
                                        val adConfig = data.optJSONObject("adconfig")
                                        SdkConfig.adConfig = adConfig
                                        Utils.setLoginSuccessField(uid, inviteCode, sdkRegTime, isTestUser, logCollect)
                                        serverNow = data.optLong("now")
                                        // The analytics user id is the uid as a decimal string.
                                        TDAnalytics.login(uid.toString())
                                        for (h in sdkLoginSuccessHandlers) {
                                            h.onSdkUserLoginSuccess()
                                        }
                                        try {
                                            val userSetProperties = JSONObject()
                                            userSetProperties.put("wwy", inviteCode)
                                            userSetProperties.put("consecutive_login_days", data.optJSONObject("info")!!.optInt("conLoginDays"))
                                            userSetProperties.put("cumulative_login_days", data.optJSONObject("info")!!.optInt("cumLoginDays"))
                                            userSetProperties.put("user_current_version", Utils.getPackageVersion())
                                            if (StringUtils.isNotBlank(adConfig?.optString("abGroupName"))) {
                                                val params2 = JSONObject()
                                                params2.put("sdk_ad_group_name", adConfig?.optString("abGroupName"))
                                                Dispatcher.tdSuperProperties(params2.toString())
                                            }
                                            Dispatcher.tdUserSet(userSetProperties.toString())
                                            val userSetPropertiesOnce = JSONObject()
                                            userSetPropertiesOnce.put("user_register_version", Utils.getPackageVersion())
                                            // reg_time is read as epoch milliseconds and formatted
                                            // in UTC; for example, 0 becomes "1970-01-01
                                            // 00:00:00".
                                            userSetPropertiesOnce.put("user_register_date", ZonedDateTime.ofInstant(Instant.ofEpochMilli(sdkRegTime), ZoneOffset.UTC).format(DATE_TIME_FORMATTER))
                                            userSetPropertiesOnce.put("user_country_code", Utils.getCountryCode())
                                            // The advertising id is added only when it is
                                            // non-blank.
                                            if (StringUtils.isNotBlank(Utils.getGaId())) {
                                                userSetPropertiesOnce.put("user_IDFA", Utils.getGaId())
                                            }
                                            Dispatcher.tdUserSetOnce(userSetPropertiesOnce.toString())
                                        } catch (e: JSONException) {
                                        }
                                        // The result shared with every waiter: uid, invite code,
                                        // server time and the online config.
                                        val rsp = JSONObject()
                                        try {
                                            rsp.put("uid", uid)
                                            rsp.put("invite_code", inviteCode)
                                            rsp.put("now", serverNow)
                                            rsp.put("config", SdkConfig.onlineConfig)
                                        } catch (e: JSONException) {
                                        }
                                        def.complete(Pair(ErrorCode.SUCCESS, rsp))
                                    } else {
                                        // On a failed login the server's data is not passed on;
                                        // waiters get an empty object.
                                        def.complete(Pair(ErrorCode.FAILED, JSONObject()))
                                    }
                                } catch (e: Exception) {
                                    def.complete(Pair(ErrorCode.FAILED, JSONObject()))
                                }
                            } finally {
                                // Runs on success, failure or cancellation, so the next innerLogin
                                // can start a new login.
                                isLogining = false
                                loginDeferred = null
                            }
                        }
                    }
                }
        }
        // The starter and every joining caller await the same deferred and get the same pair.
        return deferred.await()
    }

    private suspend fun recordSuccess() {
        hostMutex.withLock {
            failureCount = 0
        }
    }

    // After repeated failures on the primary host, switch to the secondary host if the network is up.
    private suspend fun recordFailure() {
        hostMutex.withLock {
            failureCount++
            Log.w("NetManager", "Network request failed, current failure count: $failureCount")
            // Example: five failures in a row on the primary host with the network up switch to
            // the secondary host and reset the count to 0. On the secondary host the count keeps
            // rising with no further switch. With no network, nothing switches and the check
            // repeats on the next failure.
            if (failureCount >= 5) {
                if (currentHost == SdkConfig.sdkHost()) {
                    if (NetworkMonitor.isNetworkAvailableNow()) {
                        val secondaryHost = SdkConfig.secondaryHost()
                        if (secondaryHost.isNotEmpty()) {
                            currentHost = secondaryHost
                            failureCount = 0
                            SdkAndroidLog.i("NetManager", "Switched to secondary host: $secondaryHost")
                        } else {
                            Log.w("NetManager", "Secondary host not configured, cannot switch")
                        }
                    }
                }
            }
        }
    }

    // A copy-on-write list, so handlers can be registered from any thread while a login iterates
    // over a snapshot.
    private val sdkLoginSuccessHandlers: MutableList<SdkLoginSuccessHandler> = CopyOnWriteArrayList()
}
