/*
 * Assembles JSON request bodies for the SDK's HTTP calls, each tagged with a short path in url.
 * Constructing a RequestMessage fills parameters with common app and SDK fields plus a random
 * nonce, and the chained setters then add keys to that same object, so the last write to a key
 * wins. Companion factories build complete l2, m4 and cf bodies from Utils, NetUtil and SdkConfig
 * state. The m4 factory also advances SdkConfig.userLastMsgId as a side effect.
 */
package com.dordavo.sdk.android.core.net

import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.log.SdkLog4S2sEntity
import com.dordavo.sdk.android.core.log.SdkLog4WwyEntity
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builder for SDK HTTP request body ([url] path, e.g. `l2`, `m4`, `cf`).
 */
class RequestMessage(val url: String) {
  /**
   * Used only to seed parameters during construction. It must stay declared above the init block,
   * because Kotlin runs initializers in declaration order.
   */
  private val commonParams: MutableMap<String, Any> = mutableMapOf()

  /**
   * This is the request body itself, and every setter writes into this object.
   */
  val parameters: JSONObject

  /**
   * Any exception from the Utils calls escapes the constructor, so building a RequestMessage can
   * throw.
   */
  @Throws(Exception::class)
  private fun initCommonParams() {
      commonParams["dev"] = when {
          Utils.isTestUser() -> 1
          else -> 0
      }
    commonParams["os"] = Utils.getOS()

    commonParams["pgname"] = Utils.getPackageName()
    commonParams["pgtype"] = 0
    commonParams["pgvercode"] = Utils.getPackageVersionNum()
    commonParams["pgverstring"] = Utils.getPackageVersion()
    commonParams["sdk_edition"] = "cl_ca_200"
    commonParams["sdk_ver"] = "1.0.0"
    commonParams["sdk_dep_ver"] = "2026-04-15_141200962"
    // A new 10-letter alphabetic value is generated for each instance, so two messages built back
    // to back carry different nonces.
    commonParams["nonce"] = RandomStringUtils.randomAlphabetic(10)
  }

  init {
    initCommonParams()
    // JSONObject copies the map's entries at this moment, so changing commonParams afterwards
    // would not reach the body.
    parameters = JSONObject(commonParams)
  }

  @Throws(Exception::class)
  fun addParam(key: String, value: Any): RequestMessage {
      // put replaces an existing key, so for example addParam("os", x) overrides the common os
      // value.
      parameters.put(key, value)
      return this
  }

  /** Merges [params] into this request. */
  fun addParams(params: Map<String, Any>): RequestMessage {
      // Entries are applied in the map's iteration order, and any key already present is
      // overwritten.
      params.forEach { entry ->
          this.addParam(entry.key, entry.value)
      }
      return this
  }

  @Throws(Exception::class)
  fun setDeviceInfo(deviceInfo: JSONObject): RequestMessage {
      this.addParam("device", deviceInfo)
      return this
  }

  @Throws(Exception::class)
  fun setEvents(events: Any): RequestMessage {
      this.addParam("events", events)
      return this
  }

  @Throws(Exception::class)
  fun setIdsInfo(idsInfo: JSONObject): RequestMessage {
      this.addParam("ids", idsInfo)
      return this
  }

  @Throws(Exception::class)
  fun setToken(token: String): RequestMessage {
      // An empty token leaves the key out entirely rather than sending an empty string.
      if (token.isNotEmpty()) this.addParam("token", token)
      return this
  }

  @Throws(Exception::class)
  fun setUid(uid: Long): RequestMessage {
      this.addParam("uid", uid)
      return this
  }

  @Throws(Exception::class)
  fun setVerifyParams(): RequestMessage {
      // getNonce is read once and reused, so verify2 is always computed from exactly the string
      // sent as verify1.
      val nonce = Utils.getNonce()
      this.addParam("verify1", nonce)
      this.addParam(
          "verify2",
          Utils.getMD5(SdkConfig.sdkSignKey() + nonce),
      )
      return this
  }

  @Throws(Exception::class)
  fun setYuid(yuid: String): RequestMessage {
      this.addParam("yuid", yuid)
      return this
  }

  companion object {
      @Throws(JSONException::class)
      private fun buildS2sEventJson(log: SdkLog4S2sEntity): JSONObject {
          return JSONObject().apply {
              put("time", log.time)
              put("type", log.type)
              put("event_name", log.name)
              // log.value must be something JSONObject's constructor accepts as an object;
              // otherwise a JSONException aborts the whole m4 build.
              put("properties", JSONObject(log.value))
          }
      }

      /** Envelope for the event name via `newbyear_common_event`. */
      @Throws(Exception::class)
      private fun buildWwyEventJson(log: SdkLog4WwyEntity): JSONObject {
          return JSONObject().apply {
              put("time", log.time)
              put("type", log.type)
              // An id is attached only while the shared counter is positive. The counter is
              // incremented before use, so a counter at 5 gives the first event 6 and the next
              // event 7. Building the same logs twice therefore consumes new ids each time.
              if (SdkConfig.userLastMsgId > 0) {
                  SdkConfig.userLastMsgId += 1
                  put("id", SdkConfig.userLastMsgId)
              }
              put(
                  "data",
                  JSONObject().apply {
                      put("name", "newbyear_common_event")
                      put(
                          "value",
                          JSONObject().apply {
                              put("event_name", log.name)
                              put("properties", JSONObject(log.value))
                          },
                      )
                  },
              )
          }
      }

      /** `l2` login body. */
      @JvmStatic
      @Throws(Exception::class)
      fun createLoginMessage(): RequestMessage {
          val message = RequestMessage("l2")
          message.setDeviceInfo(buildDeviceInfo())
              .setIdsInfo(buildIdsInfo())
          val storedUid = Utils.getSdkUid()
          // A uid is sent only when one has already been stored, since a value of 0 or below means
          // none.
          if (storedUid > 0L) {
              message.addParam("uid", storedUid)
          }
          return message
      }

      /** `m4` body merging WWY and S2S event logs. */
      @JvmStatic
      @Throws(Exception::class)
      fun createM4MergedEventMessage(
           normalLogs: List<SdkLog4WwyEntity>,
           s2sLogs: List<SdkLog4S2sEntity>
      ): RequestMessage {
          val eventsList = JSONArray()
          // WWY events are added before S2S events, each group in list order. Two empty lists
          // still produce a message with an empty events array.
          normalLogs.forEach { eventsList.put(buildWwyEventJson(it)) }
          s2sLogs.forEach { eventsList.put(buildS2sEventJson(it)) }
          val message = RequestMessage("m4")
          message.setEvents(eventsList)
          return message
      }

      @JvmStatic
      fun buildDeviceInfo(): JSONObject {
          try {
              return JSONObject().apply {
                  put("tz", Utils.getTimeZone())
                  put("tz_city", Utils.getTimeZoneName())
                  put("os", Utils.getOS())
                  put("os_ver", Utils.getOSVersion())
                  put("sdk_int", Utils.getSDKInt())
                  put("fac", Utils.getFac())
                  put("model", Utils.getModel())
                  put("lang", Utils.getLang())
                  put("imsi", Utils.getImsi())
                  put("network", NetUtil.getNetWork())
                  put("network_plugin", NetUtil.getNetPlugins())
                  put("resolution", Utils.getResolution())
                  put("is_root", Utils.isRoot())
                  // On Android, putting a null value removes the key, so a missing country code
                  // simply omits the country field.
                  put("country", Utils.getCountryCode()?.lowercase())
              }
          } catch (e: JSONException) {
              return JSONObject()
          }
      }

      /** Attribution + IDs block included in `l2` and `cf`. */
      @JvmStatic
      fun buildIdsInfo(): JSONObject {
          try {
              return JSONObject().apply {
                  put("idfa_id", Utils.getGaId())
                  // The AppsFlyer and Adjust ids are included only when their toggles are on.
                  if (SdkConfig.appsflyerToggle()) {
                      put("appsflyer_id", Utils.getAppsflyerId())
                  }
                  if (SdkConfig.adjustToggle()) {
                      put("adjust_id", Utils.adjustAdid())
                  }
                  put("device_id", Utils.getAndroidId())
              }
          } catch (e: JSONException) {
              return JSONObject()
          }
      }

      @JvmStatic
      @Throws(Exception::class)
      fun createRemoteConfigPollMessage(): RequestMessage {
          val message = RequestMessage("cf")
          message.setDeviceInfo(buildDeviceInfo())
              .setIdsInfo(buildIdsInfo())
          // config_version is added only when a non-blank version is stored, so a first poll sends
          // none.
          if (!SdkConfig.remoteConfigVersion.isBlank()) {
              message.addParam("config_version", SdkConfig.remoteConfigVersion)
          }
          return message
      }
  }
}
