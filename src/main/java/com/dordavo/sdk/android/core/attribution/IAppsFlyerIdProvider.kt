package com.dordavo.sdk.android.core.attribution

/**
 * 获取 AppsFlyer ID（由 SPI 提供）。
 */
interface IAppsFlyerIdProvider {
    val appsflyerId: String
}
