package com.dordavo.sdk.android.core.gp.strategy

/**
 * GP 商品详情。
 *
 * @property productId GP 商品 id
 * @property price 价格数值（不带货币符号）
 * @property currency 货币代码
 * @property formattedPrice GP 格式化后的价格字符串
 */
data class GpProductDetail(
    val productId: String,
    val price: Double,
    val currency: String,
    val formattedPrice: String
)
