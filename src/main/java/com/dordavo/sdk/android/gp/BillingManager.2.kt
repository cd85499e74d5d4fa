package com.dordavo.sdk.android.gp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.IapOrderStorage
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkOrders4Iap
import com.dordavo.sdk.android.core.net.NetManager
import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

internal const val PAY_RET_CODE_ORDER_FAILED = 600 // 订单失败

internal const val PAY_RET_CODE_UNKNOW = 699 //未知错误

internal const val ORDER_STATUS_SERVER_VERIFY_SUCCESS = 21

suspend fun queryProductDetailResult(params: QueryProductDetailsParams) =
    BillingManager.billingClient.queryProductDetails(params)

const val BILLINGORDERID = "BILLINGORDERID"

/**
 * Marks the order verified before persisting, so the stored record always carries verify = true.
 */
private suspend fun saveVerifiedOrder(iapOrder: SdkOrders4Iap){
    iapOrder.verify = true
    IapOrderStorage.saveOrUpdateOrder(iapOrder)
}

/**
 * Restores one already acknowledged in-app purchase for productId through the server. Every
 * failure path reports FAILED with an empty order id and returns; success reports the server order
 * id.
 */
suspend fun restoreGooglePayBlock(productId : String, payLoad: String) {

        val allOrdersParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.INAPP).build()
        val result = BillingManager.billingClient.queryPurchasesAsync(allOrdersParams);
        var responseCode = result.billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            BillingUtil.payCompletionHandler(
                ErrorCode.FAILED.code,
                productId,
                "",
                payLoad
            )
            return
        }
        var purchases: List<Purchase> = result.purchasesList
        var purchase: Purchase? = null
        //找到指定id的未消耗商品
        for (tmpPurchase in purchases) {
            val skus: List<String> = tmpPurchase.products
            // Only the first product of each purchase is compared with productId.
            val tmpProduct = skus[0]
            // Unacknowledged purchases are skipped; the first acknowledged match wins.
            if (tmpProduct == productId && tmpPurchase.isAcknowledged) {
                purchase = tmpPurchase
                break
            }
        }
        if (purchase == null){
            BillingUtil.payCompletionHandler(
                ErrorCode.FAILED.code,
                productId,
                "",
                payLoad
            )
            return
        }
        purchases = listOf(purchase)
        // Product details only supply price and currency; when none come back the order is still
        // restored with amount 0.0 and currency "".
        val productDetails = BillingManager.queryProductInfo(arrayOf(productId), 1)
        var productDetail: ProductDetails? = null
        if (!productDetails.isNullOrEmpty()){
            productDetail = productDetails[0]
        }

        for (purchase in purchases) {
            val purchaseToken = purchase.purchaseToken
            val googleOrderID: String = purchase.orderId!!
            NetManager.restore(productId, purchaseToken, googleOrderID) { code, jsonObject ->
                if (code != ErrorCode.SUCCESS){
                    BillingUtil.payCompletionHandler(
                        ErrorCode.FAILED.code,
                        productId,
                        "",
                        payLoad
                    )
                    return@restore
                }
                val orderID: String = jsonObject.optString("orderID")
                val status: Int = jsonObject.optInt("status")
                // A successful call is not enough; the returned status must also equal
                // ORDER_STATUS_SERVER_VERIFY_SUCCESS.
                if (status != ORDER_STATUS_SERVER_VERIFY_SUCCESS){
                    BillingUtil.payCompletionHandler(
                        ErrorCode.FAILED.code,
                        productId,
                        "",
                        payLoad
                    )
                    return@restore
                }

                // Micros to units, for example 4990000 micros gives 4.99.
                val amount =  productDetail?.oneTimePurchaseOfferDetails?.let { oneTimePurchaseOfferDetails ->
                        oneTimePurchaseOfferDetails.priceAmountMicros.toDouble() / 1000000 } ?: 0.0
                val currencyCode = productDetail?.oneTimePurchaseOfferDetails?.let { oneTimePurchaseOfferDetails ->
                    oneTimePurchaseOfferDetails.priceCurrencyCode
                } ?: ""
                val curTime = Utils.getCurrentMillionsSeconds()
                // 生成一条订单
                val iapOrder = SdkOrders4Iap(0L,
                    orderID,
                    googleOrderID,
                    productId,
                    amount,
                    currencyCode,
                    1,
                    payLoad,
                    "",
                    purchaseToken,
                    "{}",
                    true,
                    false,
                    false,
                    curTime
                )

                // Both events are reported, verification first and then receipt, before the order
                // is saved.
                GpBillingUtil.reportBillingOrder(
                    "server_verify_success",
                    productId,
                    orderID,
                    amount,
                    currencyCode,
                    "",
                    payLoad,
                    googleOrderID,
                    "{}"
                )

                GpBillingUtil.reportBillingOrder(
                    "client_receive_goods",
                    productId,
                    orderID,
                    amount,
                    currencyCode,
                    "",
                    payLoad,
                    googleOrderID,
                    "{}"
                )

                // The order is saved before the success callback runs, so a caller that sees
                // success can find it in storage.
                GlobalRef.ioScope.launch {
                    IapOrderStorage.saveOrUpdateOrder(iapOrder)
                    BillingUtil.payCompletionHandler(
                        ErrorCode.SUCCESS.code,
                        productId,
                        orderID,
                        payLoad
                    )
                }
            }
        }
}

/**
 * Runs at most one reconnect loop with up to three attempts. It is skipped when the client is
 * ready or another loop already holds isBillingClientReconnecting.
 */
suspend fun retryBillingServiceConnectionLoop() {
        val numberOfTries = 3
        if (!BillingManager.billingClientIsReady() && !BillingManager.isBillingClientReconnecting) {
            var isConnectionEstablished = false
            BillingManager.isBillingClientReconnecting = true
            // Each attempt is followed by a wait of 1 shl (tryNumber + 1) seconds: 4 s, 8 s, then
            // 16 s, including after the last attempt.
            for (tryNumber in 1..numberOfTries) {
                // The async setup callback sets this flag, so a success is only seen at the start
                // of the next attempt, after the previous attempt's delay.
                if (isConnectionEstablished) {
                    break
                }
                try {
                    BillingManager.billingClient?.startConnection(object : BillingClientStateListener {
                        override fun onBillingServiceDisconnected() {
                            SdkAndroidLog.i("MaxxSdk","onBillingServiceDisconnected");
                            // A later disconnect is handed to retryBillingServiceConnection rather
                            // than this loop.
                            BillingManager.retryBillingServiceConnection()
                        }

                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            when (billingResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    // 连接建立
                                    isConnectionEstablished = true
                                    BillingManager.isBillingClientReconnecting = false
                                    SdkAndroidLog.i("MaxxSdk", "Billing connection retry succeeded.")
                                }
                                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                                    // Billing is marked unsupported, but the loop keeps trying
                                    // until its attempts run out.
                                    BillingManager.setBillingFeatureSupported(false)
                                    SdkAndroidLog.i("MaxxSdk", "unsupported device for billingclient");
                                }
                                else -> {
                                    // 抱歉，连接失败
                                    Log.e("MaxxSdk", "Billing connection retry failed: ${billingResult.debugMessage}")
                                }
                            }

                        }

                    })
                } catch (e: Exception) {
                    // 其他异常处理
                    e.message?.let { Log.e("MaxxSdk", it) }
                }
                // 根据尝试次数计算延迟时间
                val delay = TimeUnit.SECONDS.toMillis((1L shl (tryNumber + 1)))
                // 延迟指数级时间
                delay(delay)
            }
            // Cleared whatever the outcome, so a later call can start a new loop.
            BillingManager.isBillingClientReconnecting = false
        }

}
