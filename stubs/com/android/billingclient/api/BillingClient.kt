// Stand-in for Google Play Billing (a billing service, not served): the members the SDK calls.
// It answers unpaid: the billing flow ends in USER_CANCELED and nothing is owned, unless a test's
// own call sets a purchase (PlayStore). The products come from billing-products.txt; results are
// posted to the main looper, as the service does.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(internal val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    @Volatile
    var isReady = false
        private set

    private var stateListener: BillingClientStateListener? = null

    fun startConnection(listener: BillingClientStateListener) {
        stateListener = listener
        PlayStore.client = this
        post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /** Shows no UI: the purchase ends unpaid unless a test set PlayStore.payNext. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val product = params.productDetailsParamsList.first().productDetails
        when {
            PlayStore.owned.any { it.products[0] == product.productId } ->
                post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null) }
            PlayStore.payNext -> {
                PlayStore.payNext = false
                val purchase = PlayStore.addPurchase(product.productId, params.obfuscatedProfileId, params.obfuscatedAccountId)
                post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
            }
            else -> post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    internal fun disconnect() {
        isReady = false
        post { stateListener?.onBillingServiceDisconnected() }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}

/** The device's Play account: the catalogue, and the purchases it owns (none until a test pays). */
object PlayStore {
    /** Set by a test only: the next billing flow is paid. */
    @Volatile
    @JvmField
    var payNext = false

    @JvmField
    val owned: MutableList<Purchase> = java.util.concurrent.CopyOnWriteArrayList()

    /** The client that last connected. */
    @Volatile
    internal var client: BillingClient? = null

    val products: List<ProductDetails> by lazy {
        PlayStore::class.java.getResourceAsStream("/billing-products.txt")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { line ->
                val (id, type, micros, currency, formatted) = line.split("\t")
                ProductDetails(id, type, ProductDetails.OneTimePurchaseOfferDetails(micros.toLong(), currency, formatted))
            }
    }

    /** The service drops the connection (a test's call): the client is no longer ready and is told so. */
    @JvmStatic
    fun disconnect() {
        client?.disconnect()
    }

    /** A paid purchase of productId, owned and not yet acknowledged. */
    @JvmStatic
    fun addPurchase(productId: String, orderId: String?, accountId: String?): Purchase {
        val token = UUID.randomUUID().toString()
        val gpOrderId = "GPA." + UUID.randomUUID().toString().take(18)
        val json = JSONObject().put("orderId", gpOrderId).put("productId", productId).put("purchaseToken", token)
            .put("purchaseTime", System.currentTimeMillis())
            .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", orderId)
        return Purchase(json.toString(), "").also { owned.add(it) }
    }
}

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()
    fun onBillingSetupFinished(billingResult: BillingResult)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

class ProductDetails internal constructor(
    val productId: String,
    internal val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
) {
    class OneTimePurchaseOfferDetails internal constructor(
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val formattedPrice: String
    )
}

class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    private val json = JSONObject(originalJson)
    val products: List<String> = listOf(json.getString("productId"))
    val purchaseToken: String = json.getString("purchaseToken")
    val orderId: String? = json.optString("orderId")
    val purchaseState = PurchaseState.PURCHASED
    @Volatile
    var isAcknowledged = false
        internal set
}

class PendingPurchasesParams private constructor() {
    class Builder internal constructor() {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder internal constructor() {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {
    class Product private constructor(internal val productId: String, internal val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList: List<Product> = emptyList()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    internal val productDetailsParamsList: List<ProductDetailsParams>,
    internal val obfuscatedAccountId: String?,
    internal val obfuscatedProfileId: String?
) {
    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun build() = ProductDetailsParams(productDetails!!)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        private var accountId: String? = null
        private var profileId: String? = null
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list.toList() }
        fun setObfuscatedAccountId(accountId: String) = apply { this.accountId = accountId }
        fun setObfuscatedProfileId(profileId: String) = apply { this.profileId = profileId }
        fun build() = BillingFlowParams(list, accountId, profileId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
