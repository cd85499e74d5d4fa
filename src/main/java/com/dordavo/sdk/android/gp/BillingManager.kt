/*
 * Runs one-time Google Play purchases for the SDK through a single shared BillingClient.
 * BillingManager connects that client and retries with growing waits, and the top-level functions
 * restore purchases and run the retry loop. A payment goes pay, then queryProductInfo (cached in
 * productDetailsMap), then payByProductDetail, which asks the server for an order, stores it
 * locally and calls GpBillingUtil.onOpenGooglePlay. reportGoogleBillingPayment later attaches the
 * purchase token, sends the receipt for server verification and signals the outcome through
 * BillingUtil.payCompletionHandler. IO coroutines and billing callbacks coordinate through the
 * shared fields isPaying, currentOrderId and isBillingClientReconnecting, and completedShip
 * finishes and acknowledges a delivered order.
 */
package com.dordavo.sdk.android.gp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.IapOrderStorage
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkOrders4Iap
import com.dordavo.sdk.android.core.net.NetManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import android.util.Log

/**
 * Same value as the literal 600 that payByProductDetail passes to payCompletionHandler when
 * createPayOrder fails.
 */
internal const val PAY_RET_CODE_ORDER_FAILED = 600 // 订单失败

internal const val PAY_RET_CODE_UNKNOW = 699 //未知错误

/**
 * Server status for a verified receipt; restoreGooglePayBlock compares against this constant, and
 * reportGoogleBillingPayment checks the same value 21 as a literal.
 */
internal const val ORDER_STATUS_SERVER_VERIFY_SUCCESS = 21

/**
 * Suspends on the billing KTX extension; the billingClient getter throws NullPointerException if
 * no client has been built yet, so queryProductInfo checks readiness before calling this.
 */
suspend fun queryProductDetailResult(params: QueryProductDetailsParams) =
    BillingManager.billingClient.queryProductDetails(params)

/**
 * Prefix of the Utils prop key that holds a pending order id per product, e.g. product coins_1 is
 * kept under BILLINGORDERID_coins_1; recordPendingPay writes it and handlePendingPurchases reads
 * it.
 */
const val BILLINGORDERID = "BILLINGORDERID"

/**
 * Marks the order as server-verified and persists it, so handlePendingPurchases later reports
 * success for its token instead of sending it for verification again.
 */
private suspend fun saveVerifiedOrder(iapOrder: SdkOrders4Iap){
    iapOrder.verify = true
    IapOrderStorage.saveOrUpdateOrder(iapOrder)
}

/**
 * Restores an acknowledged purchase of productId: it finds the purchase in the INAPP list, asks
 * the server through NetManager.restore, and on status 21 stores a new local order and reports
 * success. Every failure path calls payCompletionHandler with FAILED, an empty order id and
 * payLoad.
 */
suspend fun restoreGooglePayBlock(productId : String, payLoad: String) {

        val allOrdersParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP).build()
        // Any response other than OK ends the restore with FAILED.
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
            val tmpProduct = skus[0]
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
        // Narrows the list to the matched purchase, so the loop below sends exactly one restore
        // request.
        purchases = listOf(purchase)
        // Price data is optional: a failed or empty lookup leaves productDetail null, and the
        // order is then recorded with amount 0.0 and an empty currency.
        val productDetails = BillingManager.queryProductInfo(arrayOf(productId), 1)
        var productDetail: ProductDetails? = null
        if (!productDetails.isNullOrEmpty()){
            productDetail = productDetails[0]
        }

        for (purchase in purchases) {
            val purchaseToken = purchase.purchaseToken
            val googleOrderID: String = purchase.orderId!!
            // The callback runs once the server answers; each of its failure branches ends the
            // restore with FAILED.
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
                if (status != ORDER_STATUS_SERVER_VERIFY_SUCCESS){
                    BillingUtil.payCompletionHandler(
                        ErrorCode.FAILED.code,
                        productId,
                        "",
                        payLoad
                    )
                    return@restore
                }

                // Converts micros to units, e.g. 4990000 micros gives 4.99; without one-time offer
                // details the amount is 0.0.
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

                // Both analytics events are sent at once, before the order is saved on the IO
                // scope below.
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

                // The order is saved before payCompletionHandler reports success, because both run
                // in this one coroutine in that order.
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
 * Reconnects the shared client in up to three passes. It returns at once if the client is ready or
 * isBillingClientReconnecting is already set, so repeated triggers while a loop runs do nothing.
 */
suspend fun retryBillingServiceConnectionLoop() {
        // Pass n waits 2^(n+1) seconds after its attempt: 4 s, then 8 s, then 16 s, so up to 28 s
        // in all.
        val numberOfTries = 3
        if (BillingManager.billingClientOrNull?.isReady != true && !BillingManager.isBillingClientReconnecting) {
            var isConnectionEstablished = false
            BillingManager.isBillingClientReconnecting = true
            // isConnectionEstablished is set from the listener callback but checked only at the
            // top of each pass, so a success still waits out that pass's delay before the loop
            // stops.
            for (tryNumber in 1..numberOfTries) {
                if (isConnectionEstablished) {
                    break
                }
                try {
                    // If no client exists yet, the billingClient getter throws, the catch below
                    // logs the message, and the pass still waits its delay.
                    BillingManager.billingClient?.startConnection(object : BillingClientStateListener {
                        override fun onBillingServiceDisconnected() {
                            SdkAndroidLog.i("MaxxSdk","onBillingServiceDisconnected");
                            // Starts another loop through BillingManager, which returns at once
                            // while this loop still holds the reconnecting flag.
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
                                // Clearing billingFeatureSupported stops later
                                // retryBillingServiceConnection calls, but this loop keeps its
                                // remaining passes.
                                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                                    BillingManager.billingFeatureSupported = false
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
            // Only the OK branch clears the flag inside the loop, so this reset is what lets a
            // later retry start a new loop after failed or unsupported setups.
            BillingManager.isBillingClientReconnecting = false
        }

}


/**
 * Singleton holding the one BillingClient and the payment state shared by pay, the billing
 * callbacks and the top-level functions; its fields are read and written from IO coroutines and
 * billing callbacks.
 */
object BillingManager {

    private const val Tag = "PayKit"

    /**
     * Set while retryBillingServiceConnectionLoop runs, so further calls to it return immediately.
     */
    @Volatile
    internal var isBillingClientReconnecting = false

    /**
     * Set by pay() and cleared when createPayOrder fails, when reportGoogleBillingPayment finds no
     * order, or when receipt verification answers. pay rejects a second purchase while it is set,
     * and recordPendingPay stops polling when it clears.
     */
    @Volatile
    var isPaying = false

    /**
     * Guards handleUnshipped so repeated triggers do not start a second pending-purchase scan
     * while one is running.
     */
    @Volatile
    internal var isQueryingUnshipping = false

    var currentProductId: String = ""
    /**
     * Server order id of the latest payment, written in the createPayOrder callback;
     * recordPendingPay waits for it to change, and payByProductDetailStep passes it to
     * onOpenGooglePlay.
     */
    var currentOrderId: String = ""

    /**
     * Cleared on FEATURE_NOT_SUPPORTED and never set back in this object; once it is false, no
     * reconnect is attempted.
     */
    @Volatile
    var billingFeatureSupported = true

    /**
     * Assigned in createClientStep; the billingClient getter below asserts non-null and throws if
     * it is read earlier.
     */
    internal var billingClientOrNull: BillingClient? = null

    val billingClient: BillingClient
        get() = billingClientOrNull!!

    /**
     * Product details by product id, filled by queryProductInfo and read by pay and
     * reportGoogleBillingPayment for prices.
     */
    private val productDetailsMap = HashMap<String, ProductDetails>()

    /**
     * The readiness check also starts a reconnect when the client is not ready; the flag is
     * cleared once the scan returns.
     */
    fun handleUnshipped() {
        if (billingClientIsReady() && !isQueryingUnshipping) {
            isQueryingUnshipping = true
            GlobalRef.ioScope.launch {
                handlePendingPurchases()
                isQueryingUnshipping = false
            }
        }
    }

    /**
     * Replays purchases listed as PURCHASED but not acknowledged. An unverified stored order is
     * sent for verification again, a verified one is reported to the caller as a success again,
     * and a purchase with no stored order is matched through the saved BILLINGORDERID prop.
     */
    private suspend fun handlePendingPurchases() {
        if (!billingClientIsReady()) return
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val productResult = billingClient.queryPurchasesAsync(queryParams)
        // A failed query is only logged; a later handleUnshipped call runs the scan again.
        if (productResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            SdkAndroidLog.i(
                "MaxxSdk",
                "query pending purchase error with code ${productResult.billingResult.responseCode}"
            )
            return
        }
        productResult.purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val iapOrdersEntity = IapOrderStorage.getOrderByPurchaseToken(purchase.purchaseToken)
                val purchases = listOf(purchase)
                if (iapOrdersEntity != null) {
                    if (!iapOrdersEntity.verify) {
                        reportGoogleBillingPayment(
                            purchases,
                            iapOrdersEntity.product_id,
                            iapOrdersEntity.order_id
                        )
                    } else {
                        // The server has already verified this order, so success is signalled
                        // again with the stored order id and remark, without a new server call.
                        BillingUtil.payCompletionHandler(
                            ErrorCode.SUCCESS.code,
                            iapOrdersEntity.product_id,
                            iapOrdersEntity.order_id,
                            iapOrdersEntity.remark
                        )
                    }
                } else {
                    // With no stored order for this token, the first product of the purchase is
                    // used. The order id is looked up under the "BILLINGORDERID" key (recordPendingPay).
                    // If that lookup is empty, reportGoogleBillingPayment returns without reporting.
                    val productId = purchase.products.first()
                    val billingOrderId = Utils.getProp("${BILLINGORDERID}_$productId")
                    reportGoogleBillingPayment(purchases, productId, billingOrderId)
                }
            }
        }
    }

    /**
     * Returns at once; finishing and acknowledging happen later on the IO scope.
     */
    fun completedShip(orderId: String) {
        GlobalRef.ioScope.launch {
            completedShipStep(orderId)
        }
    }

    /**
     * Requires one-time offer details, and the !! throws for products without them. Price is
     * micros / 1,000,000, e.g. 990000 gives 0.99. It reports client_request and asks the server
     * for an order; once the server answers, it stores the local order and opens the purchase
     * flow.
     */
    private fun payByProductDetail(productDetail: ProductDetails, remark: String, extra: String, productType: Int) {
        val offerDetails = productDetail.oneTimePurchaseOfferDetails!!
        val price = offerDetails.priceAmountMicros.toDouble().div(1000_000)
        val currencyStr = offerDetails.priceCurrencyCode
        val finalProductId = productDetail.productId
        val finalPrice = price
        val finalCurrency = currencyStr
        GpBillingUtil.reportBillingOrder(
            "client_request",
            finalProductId,
            "",
            price,
            currencyStr,
            "",
            remark,
            "",
            extra
        )
        // The callback runs when the server answers; on failure it reports code 600 and frees
        // isPaying so another payment can start.
        NetManager.createPayOrder(finalProductId, productType, remark, 2, price, currencyStr) { code, body ->
            if (code != ErrorCode.SUCCESS) {
                BillingUtil.payCompletionHandler(600, finalProductId, "", remark)
                isPaying = false
                return@createPayOrder
            }
            val orderId = body.optString("orderID")
            // Published before the save is launched, so recordPendingPay and
            // payByProductDetailStep see the new id.
            currentOrderId = orderId
            val createTime = Utils.getCurrentMillionsSeconds()
            // New order with no Google order id or token yet; reportGoogleBillingPayment fills in
            // both after the purchase.
            val sdkOrdersEntity = SdkOrders4Iap(
                0L,
                orderId,
                "",
                finalProductId,
                finalPrice,
                finalCurrency,
                productType,
                remark,
                extra,
                "",
                "{}",
                false,
                false,
                false,
                createTime
            )
            // The order is saved before onOpenGooglePlay is called, so a later getOrder(orderId)
            // in reportGoogleBillingPayment can find it.
            GlobalRef.ioScope.launch {
                payByProductDetailStep(sdkOrdersEntity, productDetail)
            }
            GpBillingUtil.reportBillingOrder(
                "client_request_success",
                finalProductId,
                currentOrderId,
                finalPrice,
                finalCurrency,
                "",
                remark,
                "",
                extra
            )
        }
    }

    /**
     * Reports the current state without waiting; a false result also starts a background
     * reconnect, and callers give up for this call.
     */
    fun billingClientIsReady(): Boolean {
        val isReady = billingClientOrNull?.isReady == true
        if (!isReady) {
            retryBillingServiceConnection()
        }
        return isReady
    }

    /**
     * Does nothing once the device is known not to support billing; otherwise runs the reconnect
     * loop on the IO scope.
     */
    fun retryBillingServiceConnection() {
        if (!billingFeatureSupported) return
        GlobalRef.ioScope.launch {
            retryBillingServiceConnectionStep()
        }
    }

    /**
     * Returns early when there is no context, when the config toggle is off, or when a ready
     * client exists. On a fresh start the readiness check itself launches the reconnect loop,
     * which runs alongside the new connection.
     */
    fun createClient() {
        if (GlobalRef.context == null) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay init failed,context is null")
            return
        }
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay is disabled by config")
            return
        }
        if (billingClientIsReady()) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay is already ready")
            return
        }
        GlobalRef.ioScope.launch {
            createClientStep()
        }
    }

    /**
     * Starts one purchase: rejects an empty id, loads product details from the cache or Google
     * Play, and rejects the call while another payment runs. It then marks the payment in progress
     * and hands off to payByProductDetail; each rejection calls payCompletionHandler with FAILED
     * and an empty order id.
     */
    suspend fun pay(productId: String, productType: Int, remark: String, extra: String) {
        if (productId.isEmpty()) {
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }

        // A cache hit skips the network query; on a miss the first returned details are used.
        val productInfo = productDetailsMap[productId] ?: run {
            val productInfoList = queryProductInfo(arrayOf(productId), productType)
            if (productInfoList.isNullOrEmpty()) {
                BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
                return
            }
            productInfoList[0]
        }

        // Checked after the lookup, so a rejected call may still have queried and cached product
        // details.
        if (isPaying) {
            BillingUtil.payCompletionHandler(
                ErrorCode.FAILED.code,
                productInfo.productId,
                "",
                remark
            )
            return
        }

        isPaying = true
        currentProductId = productId
        payByProductDetail(productInfo, remark, extra, productType)

        // Launched after payByProductDetail so it can watch currentOrderId for the id that call
        // obtains.
        GlobalRef.ioScope.launch {
            recordPendingPay(productId, remark)
        }
    }

    /**
     * Returns null when the client is not ready, no ids are given, or the query fails; otherwise
     * returns the details list and caches each entry by product id. All ids share the type from
     * convertToGpProductType(priceType), e.g. two ids make one query with two products.
     */
    suspend fun queryProductInfo(cproductIds: Array<String>, priceType: Int): List<ProductDetails>? {
        if (!billingClientIsReady() || cproductIds.isEmpty()) return null

        val productList = ArrayList<QueryProductDetailsParams.Product>(cproductIds.size)
        cproductIds.forEach { id ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(GpBillingUtil.convertToGpProductType(priceType))
                .build()
                .also { productList.add(it) }
        }

        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // Runs on Dispatchers.IO; the returned productDetailsList may be null or empty, which
        // callers treat as not found.
        val productResult = withContext(Dispatchers.IO) { queryProductDetailResult(queryParams) }
        if (productResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return null

        productResult.productDetailsList?.takeIf { it.isNotEmpty() }?.also { list ->
            list.forEach { productDetailsMap[it.productId] = it }
        }

        return productResult.productDetailsList
    }

    /**
     * Links each purchase's Google order id and token to the stored server order, logs analytics,
     * sends the signed receipt for server verification and reports the result through
     * payCompletionHandler. isPaying is cleared on each early return and in the verification
     * callback.
     */
    suspend fun reportGoogleBillingPayment(purchases: List<Purchase>, productId: String, orderId: String) {
        if (orderId.isEmpty()) {
            isPaying = false
            return
        }
        val iapOrder = IapOrderStorage.getOrder(orderId) ?: run {
            isPaying = false
            return
        }
        val remark = iapOrder.remark
        val extraJson = iapOrder.extra_json

        // Price comes from cached product details when they have a one-time offer, else from the
        // stored order; e.g. 1990000 micros gives 1.99.
        val productDetail = productDetailsMap[productId]
        var priceAmountMicros = 0.0
        var priceCurrencyCode = ""
        val productDetailOneTimePurchaseOfferDetails = productDetail?.oneTimePurchaseOfferDetails
        if (productDetailOneTimePurchaseOfferDetails != null) {
            priceAmountMicros = productDetailOneTimePurchaseOfferDetails.priceAmountMicros.toDouble().div(1000_000)
            priceCurrencyCode = productDetailOneTimePurchaseOfferDetails.priceCurrencyCode
        } else {
            priceAmountMicros = iapOrder.price
            priceCurrencyCode = iapOrder.currency
        }

        purchases.forEach { purchase ->
            val purchaseToken = purchase.purchaseToken
            val thirdOrderId = purchase.orderId ?: ""
            // Saving the token lets handlePendingPurchases find this order later by
            // getOrderByPurchaseToken.
            iapOrder.third_order_id = thirdOrderId
            iapOrder.purchase_token = purchaseToken
            IapOrderStorage.saveOrUpdateOrder(iapOrder)
            // thirdData carries the original purchase JSON and signature as a JSON string, not a
            // nested object, under the key Payload.
            val receipt_json = JSONObject().apply {
                put("json", purchase.originalJson)
                put("signature", purchase.signature)
            }.toString()
            val thirdData = JSONObject().apply {
                put("Payload", receipt_json)
            }.toString()

            GpBillingUtil.reportBillingOrder(
                "client_billing_success",
                productId,
                orderId,
                priceAmountMicros,
                priceCurrencyCode,
                "",
                remark,
                thirdOrderId,
                extraJson
            )
            GpBillingUtil.addPaymentLogEvent(priceAmountMicros, priceCurrencyCode)

            // isPaying is cleared before anything else, so a new payment can start while this
            // one's result is still being stored.
            NetManager.receiptVerify(productId, orderId, purchaseToken, thirdData) { code, info ->
                isPaying = false
                if (code == ErrorCode.SUCCESS) {
                    GlobalRef.ioScope.launch {
                        reportGoogleBillingPaymentStep(iapOrder)
                    }
                    // Only status 21 signals success to the caller; any other status still marks
                    // the order verified and sends both analytics events, with no completion call.
                    if (info.optInt("status") == 21) {
                        BillingUtil.payCompletionHandler(ErrorCode.SUCCESS.code, productId, orderId, remark)
                    }
                    GpBillingUtil.reportBillingOrder(
                        "server_verify_success",
                        productId,
                        orderId,
                        priceAmountMicros,
                        priceCurrencyCode,
                        "",
                        remark,
                        thirdOrderId,
                        extraJson
                    )
                    GpBillingUtil.reportBillingOrder(
                        "client_receive_goods",
                        productId,
                        orderId,
                        priceAmountMicros,
                        priceCurrencyCode,
                        "",
                        remark,
                        thirdOrderId,
                        extraJson
                    )
                } else {
                    // Reports FAILED and logs the error code as a string; the order stays
                    // unverified, so handlePendingPurchases sends it again while the purchase
                    // stays unacknowledged.
                    BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, orderId, remark)
                    GpBillingUtil.reportBillingOrder(
                        "server_verify_failed",
                        productId,
                        orderId,
                        priceAmountMicros,
                        priceCurrencyCode,
                        code.toString(),
                        remark,
                        thirdOrderId,
                        extraJson
                    )
                }
            }
        }
    }

    /**
     * Rejects an empty id at once; otherwise the restore runs on the IO scope and reports through
     * payCompletionHandler.
     */
    fun restoreGooglePay(productId: String, remark: String) {
        if (productId.isEmpty()) {
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }
        GlobalRef.ioScope.launch {
            restoreGooglePayStep(productId, remark)
        }
    }

    /**
     * Replaces billingClientOrNull with a new client built on the application context, with
     * pending one-time purchases enabled and PurchaseUpdateListener receiving purchase updates,
     * then connects it.
     */
    private fun createClientStep() {
        billingClientOrNull = BillingClient.newBuilder(GlobalRef.context!!.applicationContext)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(PurchaseUpdateListener)
            .build()
        billingClientOrNull?.startConnection(object : BillingClientStateListener {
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
                        // The wait is a single fixed delay, not a poll: handleUnshipped runs after
                        // it even if login still has not succeeded.
                        GlobalRef.ioScope.launch {
                            // Give the login up to 30 seconds before handling orders
                            if (!NetManager.isLoginSuccess()) {
                                delay(TimeUnit.SECONDS.toMillis(30))
                            }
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
                        // Any other setup result starts the reconnect loop.
                        retryBillingServiceConnection()
                    }
                }
            }
        })
    }

    private suspend fun retryBillingServiceConnectionStep() {
        retryBillingServiceConnectionLoop()
    }

    /**
     * onOpenGooglePlay gets currentOrderId, which the createPayOrder callback set to this order's
     * id just before launching this step.
     */
    private suspend fun payByProductDetailStep(order: SdkOrders4Iap, productDetails: ProductDetails) {
        //保存order
        IapOrderStorage.saveOrUpdateOrder(order)
        GpBillingUtil.onOpenGooglePlay(productDetails, currentOrderId)
    }

    /**
     * Keeps the id of the server order this payment creates under BILLINGORDERID_<productId>, where
     * handlePendingPurchases finds it for a purchase whose token never reached its stored order.
     * createPayOrder answers after pay() has launched this, so it waits for currentOrderId to change
     * while the payment runs; a failed order frees isPaying and nothing is kept.
     */
    private suspend fun recordPendingPay(productId: String, remark: String) {
        val previousOrderId = currentOrderId
        // Polls every 100 ms and ends when the id changes or isPaying clears.
        while (isPaying && currentOrderId == previousOrderId) {
            delay(100)
        }
        if (currentOrderId == previousOrderId) return
        Utils.setProp("${BILLINGORDERID}_$productId", currentOrderId)
        SdkAndroidLog.i(Tag, "pending pay $productId ($remark): order $currentOrderId")
    }

    /**
     * Runs only after a successful server verification and marks the stored order verified.
     */
    private suspend fun reportGoogleBillingPaymentStep(iapOrder: SdkOrders4Iap) {
        saveVerifiedOrder(iapOrder)
    }

    /**
     * Marks the order finished and saves it, then acknowledges the purchase only when a token is
     * stored. Product type 0 calls ackOrder with true, type 1 with false, and other types are not
     * acknowledged. The storage cache is cleared 30 seconds later, and an empty or unknown id does
     * nothing.
     */
    private suspend fun completedShipStep(orderId: String) {
        if (orderId.isEmpty()) {
            return
        }
        val order = IapOrderStorage.getOrder(orderId) ?: return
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

    private suspend fun restoreGooglePayStep(productId: String, remark: String) {
        restoreGooglePayBlock(productId, remark)
    }

    fun purchaseHistory() {
        if (!billingFeatureSupported) {
            SdkAndroidLog.i(Tag, "unsupported device for billingclient2")
            return
        }
    }
}
