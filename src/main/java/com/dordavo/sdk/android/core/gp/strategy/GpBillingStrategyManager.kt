/*
 * Finds an IGpBillingStrategy implementation at runtime through ServiceLoader and forwards each
 * billing call to it. The first implementation found is cached in a volatile field, so later calls
 * skip the lookup. When no implementation is registered, every call does nothing, queries return
 * null and readiness checks return false.
 */
package com.dordavo.sdk.android.core.gp.strategy

import android.util.Log
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import java.util.ServiceLoader

/**
 * GP billing 策略加载器。
 *
 * 通过 [ServiceLoader] 在运行时发现 [IGpBillingStrategy] 实现，
 * 把所有公共 API 派发到实现类。
 *
 * 找不到实现时，所有调用走 no-op。
 */
object GpBillingStrategyManager {

    @Volatile
    private var strategy: IGpBillingStrategy? = null

    private fun loadStrategy(): IGpBillingStrategy? {
        strategy?.let { return it }
        // Only the first provider in ServiceLoader order is used, and any others are ignored.
        val found = ServiceLoader.load(IGpBillingStrategy::class.java)
            .iterator()
            .let { if (it.hasNext()) it.next() else null }
        // A miss is not cached, so each later call repeats the lookup and logs this warning again.
        if (found == null) {
            Log.w("MaxxSdk", "GpBillingStrategyManager: no IGpBillingStrategy implementation found via ServiceLoader")
            return null
        }
        strategy = found
        SdkAndroidLog.i("MaxxSdk", "GpBillingStrategyManager: loaded IGpBillingStrategy implementation")
        return found
    }

    fun createClient() {
        loadStrategy()?.createClient()
    }

    suspend fun pay(productId: String, price: Int, orderId: String, roleInfo: String) {
        loadStrategy()?.pay(productId, price, orderId, roleInfo)
    }

    suspend fun queryProductInfo(productId: Array<String>, pageType: Int): List<GpProductDetail>? {
        return loadStrategy()?.queryProductInfo(productId, pageType)
    }

    fun completedShip(orderId: String) {
        loadStrategy()?.completedShip(orderId)
    }

    fun handleUnshipped() {
        loadStrategy()?.handleUnshipped()
    }

    fun billingClientIsReady(): Boolean {
        // Returns false both when the client is not ready and when no implementation exists.
        return loadStrategy()?.billingClientIsReady() ?: false
    }

    fun restoreGooglePay(productId: String, remark: String) {
        loadStrategy()?.restoreGooglePay(productId, remark)
    }

    fun retryBillingServiceConnection() {
        loadStrategy()?.retryBillingServiceConnection()
    }

    /**
     * 判断 GP billing 实现是否已通过 ServiceLoader 接入。
     */
    fun hasStrategy(): Boolean = loadStrategy() != null
}
