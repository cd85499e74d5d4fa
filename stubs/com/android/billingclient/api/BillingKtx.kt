// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx, a billing service, not
// served): the suspend calls the SDK makes, answered from the PlayStore stand-in.
package com.android.billingclient.api

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

private val ok get() = BillingResult(BillingClient.BillingResponseCode.OK)

/** The owned purchases; every catalogue product is in-app, so SUBS owns none. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(ok, PlayStore.owned.filter { params.productType == BillingClient.ProductType.INAPP })

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(ok, PlayStore.products.filter { product ->
        params.productList.any { it.productId == product.productId && it.productType == product.productType }
    })

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    val purchase = PlayStore.owned.find { it.purchaseToken == params.purchaseToken }
        ?: return BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
    purchase.isAcknowledged = true
    return ok
}

/** A consumed purchase is owned no more, so it can be bought again. */
suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult {
    val purchase = PlayStore.owned.find { it.purchaseToken == params.purchaseToken }
        ?: return ConsumeResult(BillingResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), null)
    PlayStore.owned.remove(purchase)
    return ConsumeResult(ok, purchase.purchaseToken)
}
