package com.dordavo.sdk.android.core.gp.strategy

/**
 * Google Play Billing 策略接口。
 *
 * 实现类通过 [java.util.ServiceLoader] 注册，由 [GpBillingStrategyManager] 在运行时加载。
 */
interface IGpBillingStrategy {

    /** 创建 / 初始化 GP 支付 Client。 */
    fun createClient()

    /**
     * 拉取商品详情。
     * @param productIds GP 商品 id 列表
     */
    suspend fun queryProductInfo(productIds: Array<String>, counts: Int): List<GpProductDetail>?

    /**
     * 发起支付。
     * @param productId GP 商品 id
     * @param numbers 购买数量
     * @param developerPayload 开发者透传字段
     * @param obfuscatedAccountId GP 的 obfuscatedAccountId
     */
    suspend fun pay(
        productId: String,
        numbers: Int,
        developerPayload: String,
        obfuscatedAccountId: String
    )

    /**
     * 通知 GP 订单已发货。
     * @param orderId 订单 id
     */
    fun completedShip(orderId: String)

    /**
     * 查询并补发未发货订单。
     */
    fun handleUnshipped()

    /**
     * 检查 GP Billing 连接状态。返回 true 表示已就绪。
     */
    fun billingClientIsReady(): Boolean

    /**
     * GP 恢复购买。
     */
    fun restoreGooglePay(productId: String, remark: String)

    /**
     * 重试建立 GP Billing 连接。
     */
    fun retryBillingServiceConnection()
}
