/*
 * Adapts BillingManager to the IGpBillingStrategy interface, and every method forwards directly to
 * it. The one exception is queryProductInfo, which also converts each returned product detail into
 * a GpProductDetail.
 */
package com.dordavo.sdk.android.gp

import com.dordavo.sdk.android.core.gp.strategy.GpProductDetail
import com.dordavo.sdk.android.core.gp.strategy.IGpBillingStrategy

class GpBillingStrategyImpl : IGpBillingStrategy {
    override suspend fun pay(productId: String, payLoad: Int, billingId: String, symbol: String) {
        BillingManager.pay(productId, payLoad, billingId, symbol)
    }

    override suspend fun queryProductInfo(
        symbol: Array<String>,
        payLoad: Int
    ): List<GpProductDetail>? {
        // A null result from BillingManager is returned as null rather than turned into an empty
        // list.
        val productDetails = BillingManager.queryProductInfo(symbol, payLoad) ?: return null
        // Keeps the input order and produces one GpProductDetail per returned detail.
        return productDetails.map { detail ->
            val offer = detail.oneTimePurchaseOfferDetails
            // The price is priceAmountMicros divided by one million, so 1_990_000 micros gives
            // 1.99. A product without a one-time purchase offer gets a price of 0.0 and an empty
            // currency and formatted price.
            GpProductDetail(
                productId = detail.productId,
                price = (offer?.priceAmountMicros ?: 0L) / 1_000_000.0,
                currency = offer?.priceCurrencyCode.orEmpty(),
                formattedPrice = offer?.formattedPrice.orEmpty(),
            )
        }
    }

    override fun createClient() {
        BillingManager.createClient()
    }

    override fun handleUnshipped() {
        BillingManager.handleUnshipped()
    }

    override fun billingClientIsReady(): Boolean {
        return BillingManager.billingClientIsReady()
    }

    override fun restoreGooglePay(productId: String, remark: String) {
        BillingManager.restoreGooglePay(productId, remark)
    }

    override fun completedShip(orderId: String) {
        BillingManager.completedShip(orderId)
    }

    override fun retryBillingServiceConnection() {
        BillingManager.retryBillingServiceConnection()
    }
}
