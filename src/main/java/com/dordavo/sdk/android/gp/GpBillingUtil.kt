/*
 * Runs the Google Play Billing steps for in-app orders that the SDK keeps in IapOrderStorage:
 * opening the purchase dialog, acknowledging or consuming a bought item, and reporting each step
 * to analytics. onOpenGooglePlay loads the stored order, reports that the dialog is being shown,
 * then launches the billing flow on the main scope and reports whether the launch succeeded or
 * failed. ackOrder runs after a purchase: it acknowledges or consumes the token, marks and saves
 * the order when Play returns OK, and asks the server to ship. reportBillingOrder adds the order
 * fields to the order's extra JSON and sends the result to two event logs; addPaymentLogEvent
 * sends revenue events, plus one extra event on the user's first payment.
 */
package com.dordavo.sdk.android.gp

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.IapOrderStorage
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkOrders4Iap
import com.dordavo.sdk.android.core.net.NetManager
import java.util.ArrayList
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

object GpBillingUtil {
    /**
     * is_consume picks consume over acknowledge for the token. OK and ITEM_NOT_OWNED both lead to
     * a shipment request, whose callback result is ignored. Any other code goes to
     * payCompletionHandler and is logged.
     */
    suspend fun ackOrder(iap: SdkOrders4Iap, is_consume: Boolean) {
        var billingResult: BillingResult? = null
        if (!is_consume) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(iap.purchase_token).build()
            billingResult = BillingManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams)
        } else {
            val consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(iap.purchase_token).build()
            val result = BillingManager.billingClient.consumePurchase(consumeParams)
            // consumePurchase returns a wrapper, so its BillingResult is taken out here to match
            // the acknowledge branch.
            billingResult = result.billingResult
        }
        if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK ||
                    billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
        ) {
            // Only OK sets client_ack and saves the order. ITEM_NOT_OWNED still ships but leaves
            // the stored order unchanged.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                iap.client_ack = true
                IapOrderStorage.saveOrUpdateOrder(iap)
            }
            //向服务器发货
            NetManager.shipmentOrder(
                iap.product_id,
                iap.order_id,
                iap.purchase_token
            ) { _, _ ->
            }
        } else {
            // Hands the failing response code and the order's remark to the shared completion
            // handler.
            BillingUtil.payCompletionHandler(
                billingResult.responseCode,
                iap.product_id,
                iap.order_id,
                iap.remark
            )
            SdkAndroidLog.i(
                "MaxxSdk",
                "Consume failure! code: ${billingResult.responseCode} orderID: ${iap.order_id}"
            )
        }
    }

    /**
     * Sends one revenue event to the BI and TD logs, and "event_checkout" to the adjust and
     * appsflyer logs, all with the same amount and currency.
     */
    fun addPaymentLogEvent(amount: Double, currency: String) {
        val revenue: JSONObject = JSONObject()
        revenue.put("revenue", amount)
        revenue.put("currency", currency)
        SdkManager.biEventLog("billing_order_step", revenue)
        SdkManager.tdEventLog("billing_order_step", revenue.toString())

        SdkManager.adjustLog("event_checkout", amount, currency)
        val values = mapOf<String, Any>(
            "af_revenue" to amount,
            "af_currency" to currency
        )
        SdkManager.appsflyerLog("event_checkout", values)

        //用户首次充值
        if (Utils.isFirstPayment()) {
            // The flag is cleared before the first-payment events are logged, so later calls skip
            // this block.
            Utils.setIsNotFirstPayment()
            // The adjust first-payment event gets one hundredth of the amount (4.99 becomes
            // 0.0499), while appsflyer gets the full values map.
            SdkManager.adjustLog("event_checkout_1st", amount * 0.01, currency)
            SdkManager.appsflyerLog("event_checkout_1st", values)
        }

    }

    /**
     * Only 2 maps to SUBS. The values 0 and 1, and any other number including negatives, map to
     * INAPP.
     */
    fun convertToGpProductType(productType: Int): String {
        return when (productType) {
            0 -> {
                BillingClient.ProductType.INAPP
            }

            1 -> {
                BillingClient.ProductType.INAPP
            }

            2 -> {
                BillingClient.ProductType.SUBS
            }

            else -> {
                BillingClient.ProductType.INAPP
            }
        }
    }

    /**
     * Returns without doing anything if orderId is not in IapOrderStorage. The function returns
     * once the coroutine is launched, so the billing flow itself starts later on the main scope.
     */
    suspend fun onOpenGooglePlay(productDetail: ProductDetails, orderId: String) {
        val iap:SdkOrders4Iap?= IapOrderStorage.getOrder(orderId)
        if(iap==null) return
        var priceCurrency:String
        var price:Double
        // Products without a one-time offer, such as subscriptions, report the price and currency
        // stored on the order.
        if(productDetail.oneTimePurchaseOfferDetails!=null){
            priceCurrency=productDetail.oneTimePurchaseOfferDetails!!.priceCurrencyCode
            // Play gives prices in micros, so 4990000 becomes 4.99.
            price=productDetail.oneTimePurchaseOfferDetails!!.priceAmountMicros/1e6
        }else{
            priceCurrency=iap.currency
            price=iap.price
        }
        reportBillingOrder("client_show_dialog",productDetail.productId,orderId,price,priceCurrency,"",iap.remark,"",iap.extra_json)

        val productDetailsParamsList =
            ArrayList<ProductDetailsParams>()

        productDetailsParamsList.let {
            // launchBillingFlow needs an Activity. If GlobalRef.activity is null when the
            // coroutine runs, the !! throws.
            GlobalRef.mainScope.launch {
                // 创建订购参数
                val productDetailsParams =
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()

                // The flow is built with exactly one product.
                it.add(productDetailsParams)
                // 创建购买参数
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(it)
                    .setObfuscatedAccountId(Utils.getSdkUid().toString())
                    .setObfuscatedProfileId(orderId)
                    .build()

                // 启动去购买界面
                val responseCode = BillingManager.billingClient.launchBillingFlow(
                    GlobalRef.activity!!,
                    params
                )

                // OK only means the purchase dialog opened. The purchase result arrives elsewhere,
                // so this branch does not touch the order state.
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    reportBillingOrder(
                        "client_show_dialog_success",
                        productDetail.productId,
                        orderId,
                        price,
                        priceCurrency,
                        "",
                        iap.remark,
                        "",
                        iap.extra_json)
                } else {
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "Launch Billing Flow failure! code: ${responseCode.responseCode} message: ${responseCode.debugMessage}"
                    )
                    BillingUtil.payCompletionHandler(
                        responseCode.responseCode,
                        productDetail.productId,
                        orderId,
                        iap.remark
                    )
                    reportBillingOrder(
                        "client_show_dialog_failed",
                        productDetail.productId,
                        orderId,
                        price,
                        priceCurrency,
                        responseCode.responseCode.toString(),
                        iap.remark,
                        "",
                        iap.extra_json
                    )
                    // isPaying is reset only when the launch fails. On success it stays as the
                    // caller left it.
                    BillingManager.isPaying = false
                }
            }
        }
    }


    /**
     * The order's extra JSON is used as the base object, so any key it already shares with the
     * fields below is overwritten. A JSONException, for example from unparsable json, is swallowed
     * and nothing is logged.
     */
    fun reportBillingOrder(
        action: String,
        productId: String,
        orderId: String,
        price: Double,
        currency: String,
        errCode: String,
        remark: String,
        thirdOrderId: String,
        json: String
    ) {
        var jsonObj: JSONObject
        val orderFilter: JSONObject
        try {
            if (StringUtils.isNotBlank(json)) {
                orderFilter = JSONObject(json)
            } else {
                // A blank json string gives an empty base object.
                orderFilter = JSONObject()
            }
            jsonObj = orderFilter
            jsonObj.put("step", action)
            jsonObj.put("type", "iap")
            jsonObj.put("product_id", productId)
            jsonObj.put("billing_type", "google")
            jsonObj.put("order_id", orderId)
            jsonObj.put("remark", remark)
            jsonObj.put("price", price)
            jsonObj.put("currency", currency)
            jsonObj.put("info", errCode)
            jsonObj.put("third_id", thirdOrderId)
            // dev is 1 for test users and 0 otherwise.
            jsonObj.put("dev", if (Utils.isTestUser()) 1 else 0)

            // Only the server_verify_success step gets a nested receipt with the price and
            // currency.
            if ("server_verify_success" == action) {
                val receipt = JSONObject()
                receipt.put("price", price)
                receipt.put("currency", currency)
                jsonObj.put("receipt", receipt)
            }

            SdkManager.biEventLog("billing_order_step", jsonObj)
            SdkManager.tdEventLog("billing_order_step", jsonObj.toString())
        } catch
            (e: JSONException) {

        }
    }
}
