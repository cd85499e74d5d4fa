package com.dordavo.sdk.android.gp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object BillingManager {

    @Volatile
    internal var isBillingClientReconnecting = false

    @Volatile
    var isPaying = false

    @Volatile
    internal var isQueryingUnshipping = false

    var currentProductId: String = ""
    var currentOrderId: String = ""

    @Volatile
    var billingFeatureSupported = true

    internal var billingClientOrNull: BillingClient? = null

    /**
     * This throws if no client exists yet. Callers check billingClientIsReady() first.
     */
    val billingClient: BillingClient
        get() = billingClientOrNull!!

    private val productDetailsMap = HashMap<String, ProductDetails>()

    fun handleUnshipped() {
        // The flag keeps a second scan from starting while one is running. It is reset only after
        // handlePendingPurchases returns.
        if (billingClientIsReady() && !isQueryingUnshipping) {
            isQueryingUnshipping = true
            GlobalRef.ioScope.launch {
                handlePendingPurchases()
                isQueryingUnshipping = false
            }
        }
    }

    private suspend fun handlePendingPurchases() {
        if (!billingClientIsReady()) return
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val productResult = billingClient.queryPurchasesAsync(queryParams)
        // Any non-OK response aborts the whole scan. The next handleUnshipped call retries it.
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
                    // Orders not yet verified go to the server. Verified ones only need delivery
                    // reported to the game.
                    if (!iapOrdersEntity.verify) {
                        reportGoogleBillingPayment(
                            purchases,
                            iapOrdersEntity.product_id,
                            iapOrdersEntity.order_id
                        )
                    } else {
                        BillingUtil.payCompletionHandler(
                            ErrorCode.SUCCESS.code,
                            iapOrdersEntity.product_id,
                            iapOrdersEntity.order_id,
                            iapOrdersEntity.remark
                        )
                    }
                } else {
                    // With no stored order for this token, the first product of the purchase is
                    // used. The order id is looked up under the "BILLINGORDERID" key. If that
                    // lookup is empty, reportGoogleBillingPayment returns without reporting.
                    val productId = purchase.products.first()
                    val billingOrderId = IapOrderStorage.getLocalOrderId("BILLINGORDERID", productId)
                    reportGoogleBillingPayment(purchases, productId, billingOrderId)
                }
            }
        }
    }

    fun completedShip(orderId: String) {
        GlobalRef.ioScope.launch {
            completedShipStep(orderId)
        }
    }

    private fun payByProductDetail(productDetail: ProductDetails, remark: String, extra: String, productType: Int) {
        // This requires a product with one-time purchase offer details. A product without them
        // throws here, before any order is created.
        val offerDetails = productDetail.oneTimePurchaseOfferDetails!!
        // priceAmountMicros is in millionths of the currency unit, so 1_990_000 micros becomes a
        // price of 1.99.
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
        NetManager.createPayOrder(finalProductId, productType, remark, 2, price, currencyStr) { code, body ->
            if (code != ErrorCode.SUCCESS) {
                // A failed server order ends the attempt with code 600 and frees isPaying.
                BillingUtil.payCompletionHandler(600, finalProductId, "", remark)
                isPaying = false
                return@createPayOrder
            }
            val orderId = body.optString("orderID")
            currentOrderId = orderId
            val createTime = Utils.getCurrentMillionsSeconds()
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
     * Checking readiness has a side effect. A client that is missing or not ready triggers a
     * reconnect attempt on every call.
     */
    fun billingClientIsReady(): Boolean {
        val isReady = billingClientOrNull?.isReady == true
        if (!isReady) {
            retryBillingServiceConnection()
        }
        return isReady
    }

    fun retryBillingServiceConnection() {
        // No reconnect is attempted once billing has been marked unsupported.
        if (!billingFeatureSupported) return
        GlobalRef.ioScope.launch {
            retryBillingServiceConnectionStep()
        }
    }

    fun createClient() {
        if (GlobalRef.context == null) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay init failed,context is null")
            return
        }
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay is disabled by config")
            return
        }
        // When the client is not ready, this check has already launched a reconnect, and a new
        // client is also created below.
        if (billingClientIsReady()) {
            SdkAndroidLog.i("MaxxSdk", "Google Pay is already ready")
            return
        }
        GlobalRef.ioScope.launch {
            createClientStep()
        }
    }

    suspend fun pay(productId: String, productType: Int, remark: String, extra: String) {
        if (productId.isEmpty()) {
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }

        // Cached details are used first. On a miss, queryProductInfo fetches them and fills the
        // cache.
        val productInfo = productDetailsMap[productId] ?: run {
            val productInfoList = queryProductInfo(arrayOf(productId), productType)
            if (productInfoList.isNullOrEmpty()) {
                BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
                return
            }
            productInfoList[0]
        }

        // Only one payment may run at a time. The product is looked up before this check, so a
        // rejected call still reports the resolved product id.
        if (isPaying) {
            BillingUtil.payCompletionHandler(
                ErrorCode.FAILED.code,
                productInfo.productId,
                "",
                remark
            )
            return
        }

        // isPaying is released by a failed order creation, by the early returns in
        // reportGoogleBillingPayment, or by the receipt verification callback.
        isPaying = true
        currentProductId = productId
        payByProductDetail(productInfo, remark, extra, productType)

        // payByProductDetail returns before the server order exists, so this runs concurrently
        // with order creation.
        GlobalRef.ioScope.launch {
            recordPendingPay(productId, remark)
        }
    }

    suspend fun queryProductInfo(cproductIds: Array<String>, priceType: Int): List<ProductDetails>? {
        // null means the client is not ready or no ids were given. pay() treats null the same as
        // an empty result.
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

        val productResult = withContext(Dispatchers.IO) { queryProductDetailResult(queryParams) }
        if (productResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return null

        // The cache is updated only with a non-empty list, so a failed query never clears earlier
        // entries.
        productResult.productDetailsList?.takeIf { it.isNotEmpty() }?.also { list ->
            list.forEach { productDetailsMap[it.productId] = it }
        }

        return productResult.productDetailsList
    }

    suspend fun reportGoogleBillingPayment(purchases: List<Purchase>, productId: String, orderId: String) {
        // An empty order id cannot be matched to a stored order, so the purchase is not reported
        // and isPaying is released.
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

        // The cached product price is preferred. Without it, for example when details were never
        // queried in this process, the price stored with the order is used.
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

        // handlePendingPurchases passes one purchase at a time. With several, each one overwrites
        // the token and third-party id on the same stored order.
        purchases.forEach { purchase ->
            val purchaseToken = purchase.purchaseToken
            val thirdOrderId = purchase.orderId ?: ""
            iapOrder.third_order_id = thirdOrderId
            iapOrder.purchase_token = purchaseToken
            IapOrderStorage.saveOrUpdateOrder(iapOrder)
            val receipt_json = JSONObject().apply {
                // The purchase JSON and signature go into a string, and that string is stored
                // again as the "Payload" value. The server receives the receipt as an escaped JSON
                // string, not a nested object.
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

            NetManager.receiptVerify(productId, orderId, purchaseToken, thirdData) { code, info ->
                isPaying = false
                if (code == ErrorCode.SUCCESS) {
                    GlobalRef.ioScope.launch {
                        reportGoogleBillingPaymentStep(iapOrder)
                    }
                    // The game's success callback fires only when the response status is 21. Other
                    // successful verifications still log and report but do not call
                    // payCompletionHandler.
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

    fun restoreGooglePay(productId: String, remark: String) {
        if (productId.isEmpty()) {
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }
        GlobalRef.ioScope.launch {
            restoreGooglePayStep(productId, remark)
        }
    }
}
