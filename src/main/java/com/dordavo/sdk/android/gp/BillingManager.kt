package com.dordavo.sdk.android.gp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.IapOrderStorage
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkOrders4Iap
import com.dordavo.sdk.android.core.net.NetManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit

object BillingManager {

    private const val Tag = "PayKit"

    private var billingClient: BillingClient? = null

    var billingFeatureSupported = true

    var isPaying = false

    var currentOrderId: String = ""

    private var isQueryingUnshipping = false

    fun createClient() {
        GlobalRef.ioScope.launch {
            billingClient = BillingClient.newBuilder(GlobalRef.context!!.applicationContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(PurchaseUpdateListener)
                .build()
            billingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    SdkAndroidLog.i(Tag, "onBillingServiceDisconnected")
                    retryBillingServiceConnection()
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    SdkAndroidLog.i(
                        Tag,
                        "BillingClient start connection code : ${billingResult.responseCode} message : ${billingResult.debugMessage}"
                    )
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            GlobalRef.ioScope.launch {
                                // Give the login up to 30 seconds before handling orders
                                if (!NetManager.isLoginSuccess()) {
                                    delay(TimeUnit.SECONDS.toMillis(30))
                                }
                                handlePendingPurchases()
                                handleUnshipped()
                            }
                        }
                        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                            billingFeatureSupported = false
                            SdkAndroidLog.i(
                                Tag,
                                "unsupported device for billingclient"
                            )
                        }
                        else -> {
                            retryBillingServiceConnection()
                        }
                    }
                }
            })
        }
    }

    fun retryBillingServiceConnection() {
        createClient()
    }

    private suspend fun handlePendingPurchases() {
        val cacheOrders = IapOrderStorage.getCacheOrderQueue()
        if (cacheOrders.isEmpty()) {
            return
        }
        for (order in cacheOrders) {
            if (order.order_prduct_type != 1) {
                continue
            }
            if (order.client_ack) {
                continue
            }
            verify(order)
        }
    }

    fun handleUnshipped() {
        SdkAndroidLog.d(Tag, "call verify unshipped")
        if (NetManager.isLoginSuccess() && !isQueryingUnshipping) {
            isQueryingUnshipping = true
            GlobalRef.ioScope.launch {
                NetManager.queryUnshippedOrder { errCode, data ->
                    if (errCode != ErrorCode.SUCCESS) {
                        isQueryingUnshipping = false
                        return@queryUnshippedOrder
                    }
                    try {
                        val orderArray = data.getJSONArray("orders")
                        if (orderArray == null) {
                            isQueryingUnshipping = false
                            return@queryUnshippedOrder
                        }
                        if (orderArray.length() == 0) {
                            isQueryingUnshipping = false
                            return@queryUnshippedOrder
                        }

                        for (i in 0 until orderArray.length()) {
                            val orderInfo = orderArray.getJSONObject(i)
                            val orderId = orderInfo.optString("orderID")
                            val itemId = orderInfo.optString("item_id")
                            val receipt = orderInfo.optString("receipt")
                            val remark = orderInfo.optString("remark")
                            val type = orderInfo.optInt("order_product_type")
                            BillingUtil.payCompletionHandler(ErrorCode.SUCCESS.code, itemId, orderId, remark)
                            val currentOrder = runBlocking { IapOrderStorage.getOrder(orderId) }
                            val iapOrder = currentOrder?.apply {
                                //exist
                                order_id = orderId
                                product_id = itemId
                                price = 0.0
                                currency = ""
                                this.remark = remark
                                this.receipt = receipt
                                purchase_token = receipt
                                verify = true
                                finish = !client_ack
                                if (client_ack) {
                                    completedShip(orderId)
                                }
                                time = Utils.getCurrentMillionsSeconds()
                            } ?: run {
                                SdkOrders4Iap(
                                    id = Utils.getNextId(),
                                    name = "",
                                    currency = "",
                                    price = 0.0,
                                    order_id = orderId,
                                    receipt = receipt,
                                    product_id = itemId,
                                    remark = remark,

                                    order_prduct_type = type,
                                    verify = true,
                                    purchase_token = receipt,
                                    finish = false,
                                    client_ack = false,
                                    time = Utils.getCurrentMillionsSeconds()
                                )
                            }
                            runBlocking { IapOrderStorage.saveOrUpdateOrder(iapOrder) }
                        }
                    } catch (e: Exception) {
                        //do nothing
                    }
                    isQueryingUnshipping = false
                }
            }
        }
    }

    fun purchaseHistory() {
        if (!billingFeatureSupported) {
            SdkAndroidLog.i(Tag, "unsupported device for billingclient2")
            return
        }
    }

    fun pay(
        productId: String,
        productName: String,
        productPrice: Double,
        storeId: String,
        sourceType: String,
        remark: String,
        completionHandler: (Int, Int, String?, SdkOrders4Iap?) -> Unit
    ) {
        // Reports a failure if the payment is still running after 90 seconds
        GlobalRef.ioScope.launch {
            delay(TimeUnit.SECONDS.toMillis(90))
            if (isPaying) {
                BillingUtil.payCompletionHandler(
                    699,
                    productId,
                    currentOrderId,
                    remark
                )
            }
            IapOrderStorage.cleanCache()
        }
        IapReport.productType = if (storeId.isNotBlank()) 1 else 0
        if (!billingFeatureSupported && storeId.isBlank()) {
            completionHandler.invoke(
                699,
                0,
                "device is not support gp.",
                null
            )
            return
        }
        if (!BillingUtil.isSupportGooglePay) {
            completionHandler.invoke(
                699,
                0,
                "device is not support Gp.",
                null
            )
            return
        }
        if (GlobalRef.context == null) {
            completionHandler.invoke(
                699,
                0,
                "sdk not init.",
                null
            )
            return
        }
        val itemOrderId = currentOrderId
        if (!validItemId(productId)) {
            completionHandler.invoke(
                699,
                0,
                "item id '$productId' is invalid.",
                null
            )
            return
        }
        val isLoggined = NetManager.isLoginSuccess()
        if (!isLoggined) {
            completionHandler.invoke(
                699,
                0,
                "not login.",
                null
            )
            return
        }
        isPaying = true

        SdkAndroidLog.i(Tag, "queryProductData: $productId")
        val isVipItem = ProductId.isVipItem(productId)
        if (billingClient?.isReady != true) {
            retryBillingServiceConnection()
            completionHandler.invoke(
                699,
                0,
                "gp not init",
                null
            )
            return
        }

        payByProductDetail(productId, productName, productPrice, isVipItem, itemOrderId, completionHandler)
    }

    private fun payByProductDetail(
        productId: String,
        productName: String,
        productPrice: Double,
        isVipItem: Boolean,
        itemOrderId: String,
        completionHandler: (Int, Int, String?, SdkOrders4Iap?) -> Unit
    ) {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(
                                if (isVipItem) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
                            )
                            .build()
                    )
                )
                .build()

        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    //google play服务暂不可用
                    if (productDetailsList.isEmpty()) {
                        completionHandler.invoke(
                            10,
                            0,
                            "google play service unavailable: debugmsg:" + billingResult.debugMessage,
                            null
                        )
                        return@queryProductDetailsAsync
                    }
                    val productDetails = productDetailsList[0]
                    val order = SdkOrders4Iap(
                        id = Utils.getNextId(),
                        name = productName,
                        currency = "",
                        price = productPrice,
                        order_id = itemOrderId,
                        receipt = "",
                        product_id = productId,
                        remark = itemOrderId,

                        order_prduct_type = if (isVipItem) 1 else 0,
                        time = Utils.getCurrentMillionsSeconds()
                    )
                    completionHandler.invoke(
                        0,
                        200,
                        "",
                        order
                    )

                    GlobalRef.ioScope.launch {
                        //保存order
                        IapOrderStorage.saveOrUpdateOrder(order)
                        GpBillingUtil.onOpenGooglePlay(productDetails, currentOrderId)
                    }
                }

                else -> {
                    SdkAndroidLog.i(
                        Tag,
                        "queryProductDetailsAsync failed, responseCode: ${billingResult.responseCode}," +
                                " debugMessage: ${billingResult.debugMessage}"
                    )
                    val errorMsg = "errcode[${billingResult.responseCode}] errmsg[${billingResult.debugMessage}]"
                    completionHandler.invoke(
                        10,
                        0,
                        "google play service unavailable: debugmsg:$errorMsg",
                        null
                    )
                }
            }
        }
    }

    fun completedShip(orderId: String) {
        GlobalRef.ioScope.launch {
            if (orderId.isEmpty()) {
                return@launch
            }
            val order = IapOrderStorage.getOrder(orderId) ?: return@launch
            order.finish = true
            //更新订单数据库
            IapOrderStorage.saveOrUpdateOrder(order)

            if (order.purchase_token.isNotEmpty()) {
                when (order.order_prduct_type) {
                    0 -> {
                        GpBillingUtil.ackOrder(order, true)
                    }
                    1 -> {
                        GpBillingUtil.ackOrder(order, false)
                    }
                }
            }

            //延迟清除
            delay(TimeUnit.SECONDS.toMillis(30))
            IapOrderStorage.cleanCache()
        }
    }

    private fun verify(order: SdkOrders4Iap) {
        if (order.verify) {
            SdkAndroidLog.i(Tag, "order is verified, remove it")
            return
        }

        if (order.finish) {
            return
        }

        if (order.receipt.isEmpty()) {
            //无receipt的订单,无法校验
            SdkAndroidLog.d(Tag, "order does not has receipt, order id is ${order.order_id}")

            //检验过期,直接发货，并且ack
            val time = Utils.getCurrentMillionsSeconds() - order.time
            if (time >= 5 * 60 * 1000) {
                SdkAndroidLog.i(
                    Tag,
                    "order verify timeout, complete ship it."
                )
                completedShip(order.order_id)
                return
            }
            return
        }
        when (order.order_prduct_type) {
            1 -> {
                verifySubsOrder(order)
            }
            0 -> {
                verifyInappOrder(order)
            }
        }
    }
}
