package com.dordavo.sdk.android.core.log

const val MAX_REPORT_BATCH_SIZE = 50

const val S2S_EVENT_TYPE_SDK_CLIENT_LOG = "sdk_client_log"

/**
 * 30,000 ms; both loops wait this long between passes.
 */
const val SCH_DURATION = 30 * 1000L //30秒

const val TD_LOG_CNT = 50
const val S2S_LOG_CNT = 50
const val LOG_CNT = 30
const val BATCH_SIZE = 100
const val NETWORK_REPORT_MIN_INTERVAL = 30_000L

private const val CLIENT_SDK_LOG_MSG_MAX = 8000
const val S2S_EVENT_TYPE_WWY = "NORMAL"
const val S2S_EVENT_TYPE_FIREBASE_ROAS = "s2s_firebase_roas"
