/*
 * Looks up optional attribution and ad-revenue integrations through Java ServiceLoader. Each
 * property scans the classpath once, on first read, and caches the result. The cached value is
 * null when no implementation is registered.
 */
package com.dordavo.sdk.android.core.attribution

import java.util.ServiceLoader

/**
 * 归因/监控 DI 加载器
 *
 * SDK 侧通过 Java SPI（ServiceLoader）在首次使用时加载，未注册时返回 null。
 */
object AttributionLoader {

    val adjustLogger: IAdjustLogger? by lazy {
        // find { true } keeps the first provider the loader yields, so discovery order decides
        // between several.
        ServiceLoader.load(IAdjustLogger::class.java).find { true }
    }

    val adjustAdRevenueLogger: IAdjustAdRevenueLogger? by lazy {
        ServiceLoader.load(IAdjustAdRevenueLogger::class.java).find { true }
    }

    val appsFlyerLogger: IAppsFlyerLogger? by lazy {
        ServiceLoader.load(IAppsFlyerLogger::class.java).find { true }
    }

    val appsFlyerAdRevenueLogger: IAppsFlyerAdRevenueLogger? by lazy {
        ServiceLoader.load(IAppsFlyerAdRevenueLogger::class.java).find { true }
    }

    val appsFlyerIdProvider: IAppsFlyerIdProvider? by lazy {
        ServiceLoader.load(IAppsFlyerIdProvider::class.java).find { true }
    }
}
