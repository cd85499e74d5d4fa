/*
 * Reports the outcome of an in-app purchase to the SDK listener. It reads the locally saved order
 * to fill in a blank remark. It then builds a JSON payload of order id, remark, item id and code,
 * logs it, and passes the string to DefaultSdkListener.onPayFinished.
 */
package com.dordavo.sdk.android.core.gp

import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

object BillingUtil {

    fun payCompletionHandler(code: Int, productId: String, orderId: String, remark: String) {
        // The function returns at once, and the lookup and callback run later on the IO scope, so
        // the listener may not have been called when this returns.
        GlobalRef.ioScope.launch {
            try {
                val order = IapOrderStorage.getOrder(orderId)
                // 传入的remark为空时使用本地订单保存的remark
                val nRemark = if (order != null && StringUtils.isBlank(remark) && StringUtils.isNotBlank(order.remark)) {
                    order.remark
                } else {
                    remark
                }
                val jsonObject = JSONObject()
                jsonObject.put("orderID", orderId)
                jsonObject.put("remark", nRemark)
                jsonObject.put("itemID", productId)
                jsonObject.put("code", code)
                SdkAndroidLog.i(
                    "MaxxSdk",
                    "send on iap pay ${jsonObject}"
                )
                val jsonStr = jsonObject.toString()
                DefaultSdkListener.onPayFinished(jsonStr)
            } catch (e: JSONException) {
            }
        }
    }
}
