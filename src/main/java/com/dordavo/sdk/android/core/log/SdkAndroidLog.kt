package com.dordavo.sdk.android.core.log

import android.util.Log
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils

/**
 * The SDK's log: each line goes to logcat and, while the server's logCollect flag is on, to the
 * client log channel of the next upload.
 */
object SdkAndroidLog {

    fun i(tag: String, msg: String, tr: Throwable? = null) {
        Log.i(tag, msg, tr)
        collect(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
        collect(tag, msg)
    }

    private fun collect(tag: String, msg: String) {
        if (GlobalRef.appInst != null && Utils.isLogCollectEnable()) {
            SdkLog.enqueueClientSdkLog(tag, msg)
        }
    }
}
