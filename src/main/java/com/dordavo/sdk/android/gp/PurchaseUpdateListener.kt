/*
 * Routes Google Play purchase updates onto an IO coroutine. Successful purchases are each reported
 * through BillingManager. An already-owned result queries the owned in-app purchases and reports
 * the one that matches the current product. Any other failure clears the paying flag and passes
 * the stored order to the pay completion handler. A user cancel also cancels that order on the
 * server. The code reads shared state on BillingManager (currentOrderId, currentProductId), so
 * that state has to be set before a purchase flow starts.
 */
package com.dordavo.sdk.android.gp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.dordavo.sdk.android.core.ErrorCode
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.IapOrderStorage
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.net.NetManager
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

object PurchaseUpdateListener : PurchasesUpdatedListener
{
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // The work runs on GlobalRef.ioScope so this callback returns at once, and so the
        // suspending queryPurchasesAsync call has a coroutine to run in.
        GlobalRef.ioScope.launch {
            // A null or empty purchase list counts as a failure even when the response code is OK.
            if (purchases.isNullOrEmpty() || (result.responseCode != BillingClient.BillingResponseCode.OK)) {
                // 处理用户取消购买和购买失败
                if  (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    val orderId = BillingManager.currentOrderId
                    val p = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                    val brList = BillingManager.billingClient.queryPurchasesAsync(p)
                    if (brList.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        var lastPurchase : Purchase? = null
                        for (purcharse in brList.purchasesList) {
                            // Only each purchase's first product id is compared, ignoring case; if
                            // several owned purchases match, the last one in the list is reported.
                            if (StringUtils.equalsIgnoreCase(purcharse.products[0], BillingManager.currentProductId)) {
                                lastPurchase = purcharse
                            }
                        }
                        lastPurchase?.let { p ->
                            BillingManager.reportGoogleBillingPayment(listOf(p), BillingManager.currentProductId, orderId)
                        }
                    }
                }
                else {
                    SdkAndroidLog.i("MaxxSdk", "Purchase update failed with code: ${result.responseCode}")
                    val orderId = BillingManager.currentOrderId
                    val iapOrder = IapOrderStorage.getOrder(orderId)
                    BillingManager.isPaying = false
                    // With no stored order, nothing reaches the completion handler, though
                    // isPaying has already been cleared.
                    if (iapOrder == null) return@launch
                    BillingUtil.payCompletionHandler(result.responseCode, iapOrder.product_id, iapOrder.order_id, iapOrder.remark)
                    if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        NetManager.cancelOrder(iapOrder.product_id, iapOrder.order_id, result.responseCode, ::onCancelOrderResult)
                    }
                }
                return@launch 
            }
            for (purchase in purchases) {
                val productId = purchase.products[0]
                // Every purchase in one update is reported with the same current order id, each
                // under its own first product id.
                val orderId: String = BillingManager.currentOrderId
                BillingManager.reportGoogleBillingPayment(listOf<Purchase>(purchase), productId, orderId)
            }
        }
    }

    private fun onCancelOrderResult(errCode : ErrorCode, json: JSONObject) {}
}
