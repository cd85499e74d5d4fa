package com.dordavo.sdk.android.ad.max

/**
 * 默认的 RAM 限制（单位：GB）
 */
internal const val DEFAULT_RAM_LIMIT_GB = 4
