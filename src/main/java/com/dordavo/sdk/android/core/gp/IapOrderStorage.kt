/*
 * Saves in-app purchase orders through the SDK database DAO and keeps two in-memory caches, one
 * keyed by order id and one by purchase token. Each lookup checks its cache first, then the DAO,
 * and caches any row it finds. saveOrUpdateOrder writes to the DAO, rereads the row and refreshes
 * both caches. cleanCache empties both maps, so later lookups go back to the database.
 */
package com.dordavo.sdk.android.core.gp

import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.log.SdkOrders4Iap
import org.apache.commons.lang3.StringUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object IapOrderStorage {

    /**
     * This is read on every access; while it is null, every DAO call is skipped and lookups that
     * miss the cache return null.
     */
    private val iapDao
        get() = SdkDbConfig.log4IapDao

    private val orderIdMap: ConcurrentMap<String, SdkOrders4Iap> = ConcurrentHashMap()
    private val purchaseTokenMap: ConcurrentMap<String, SdkOrders4Iap> = ConcurrentHashMap()

    fun cleanCache() {
        orderIdMap.clear()
        purchaseTokenMap.clear()
    }

    fun getLocalOrderId(prefix: String, productId: String): String {
        // For example, prefix gp, product coins100 and time 1234 give gp-coins100-1234, and two
        // calls in the same millisecond give the same id.
        return "${prefix}-${productId}-${Utils.getCurrentMillionsSeconds()}"
    }

    /** 通过订单id查询订单 */
    suspend fun getOrder(orderId: String): SdkOrders4Iap? {
        var iap = orderIdMap.get(orderId)
        if (iap != null) {
            return iap
        }
        iap = iapDao?.getIapOrdersByOrderId(orderId)
        if (iap != null) {
            orderIdMap[iap.order_id] = iap
        }
        return iap
    }

    /** 通过purchaseToken查询订单 */
    suspend fun getOrderByPurchaseToken(purchaseToken: String): SdkOrders4Iap? {
        var iap = purchaseTokenMap.get(purchaseToken)
        if (iap != null) {
            return iap
        }
        iap = iapDao?.getIapOrderByPurchaseToken(purchaseToken)
        if (iap != null) {
            purchaseTokenMap[iap.purchase_token] = iap
        }
        return iap
    }

    suspend fun saveOrUpdateOrder(iap: SdkOrders4Iap) {
        if (iap.order_id.isEmpty()) {
            return
        }
        var exists = iapDao?.getIapOrdersByOrderId(iap.order_id)
        val existsNew: SdkOrders4Iap?
        if (exists == null) {
            // A new row gets a fresh id and the current time, and its three flags are set to false
            // whatever the argument holds.
            val newIap = SdkOrders4Iap(
                Utils.getNextId(), iap.order_id, iap.third_order_id, iap.product_id, iap.price,
                iap.currency, iap.order_prduct_type, iap.remark, iap.extra_json,
                iap.purchase_token, iap.receipt, false, false, false,
                Utils.getCurrentMillionsSeconds()
            )
            iapDao?.insertIap(newIap)
            existsNew = iapDao?.getIapOrdersByOrderId(newIap.order_id)
        } else {
            // Text fields are overwritten only by non-blank values, so a partial update keeps the
            // stored ones, while the three flags below are always copied from the argument.
            if (!StringUtils.isBlank(iap.remark)) {
                exists.remark = iap.remark
            }
            if (!StringUtils.isBlank(iap.purchase_token)) {
                exists.purchase_token = iap.purchase_token
            }
            if (!StringUtils.isBlank(iap.third_order_id)) {
                exists.third_order_id = iap.third_order_id
            }
            if (!StringUtils.isBlank(iap.extra_json)) {
                exists.extra_json = iap.extra_json
            }
            exists.verify = iap.verify
            exists.finish = iap.finish
            exists.client_ack = iap.client_ack
            exists.time = Utils.getCurrentMillionsSeconds()
            iapDao?.updateIap(exists)
            existsNew = iapDao?.getIapOrdersByOrderId(exists.order_id)
        }
        if (existsNew != null) {
            orderIdMap[existsNew.order_id] = existsNew
            purchaseTokenMap[existsNew.purchase_token] = existsNew
        }
    }
}
