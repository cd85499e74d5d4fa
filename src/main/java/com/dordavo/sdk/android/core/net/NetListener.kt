package com.dordavo.sdk.android.core.net

import com.dordavo.sdk.android.core.ErrorCode
import org.json.JSONObject

/** The result of a request to the SDK server: its code and the reply's data. */
fun interface NetListener {
    fun onRequestResult(code: ErrorCode, info: JSONObject)
}
