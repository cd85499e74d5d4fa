/*
 * Gathers the constants the ad code shares: event action names, ad format names, mediation names,
 * strategy names with integer priorities, and config keys. All are compile-time constants on one
 * object, with no state and no methods.
 */
package com.dordavo.sdk.android.core.ad

/**
 * Each const val is inlined into callers' bytecode, so a changed value reaches other modules only
 * after they are recompiled.
 */
object AdConstants {
    // Event names
    const val EVENT_LOADED = "loaded"
    const val EVENT_REQUEST_FAILED = "request_failed"
    const val EVENT_REQUEST = "request"
    const val EVENT_CLOSE = "close"
    const val EVENT_REWARDED = "rewarded"
    const val EVENT_IMPRESSION = "impression"
    const val EVENT_CLICK = "click"
    const val EVENT_REVENUE = "revenue"
    const val COMMON_AD_EVENT = "common_ad_event"

    // Ad formats
    const val VIDEO = "video"
    const val NATIVE = "native"
    const val BANNER = "banner"
    const val INTERSTITIAL = "interstitial"
    const val APP_OPEN = "app_open"
    const val UNKNOWN = "unknown"

    // Mediation names
    const val MEDIATION_NAME_MAX = "max"
    const val MEDIATION_NAME_ADMOB = "admob"
    const val MEDIATION_NAME_ADMOB_GMA = "admob_gma"

    // Strategy names
    const val STRATEGY_NAME_MAX_PIPELINE = "Max-Pipeline"
    const val STRATEGY_NAME_MAX_PARALLEL = "Max-Parallel"
    const val STRATEGY_NAME_MAX_MULTI_AD_UNIT = "Max-MultiAdUnit"
    const val STRATEGY_NAME_MAX_DEFAULT = "Max-Default"
    const val STRATEGY_NAME_ADMOB = "Admob"
    const val STRATEGY_NAME_ADMOB_GMA = "Admob-GMA"
    const val STRATEGY_NAME_NONE = "None"

    // Strategy priorities
    const val STRATEGY_PRIORITY_PIPELINE = 15
    const val STRATEGY_PRIORITY_PARALLEL = 10
    /**
     * Priorities are not in declaration order: MULTI is 12, between PIPELINE at 15 and PARALLEL at
     * 10, and the two Admob entries are highest at 20 and 30.
     */
    const val STRATEGY_PRIORITY_MULTI = 12
    const val STRATEGY_PRIORITY_DEFAULT = 0
    const val STRATEGY_PRIORITY_ADMOB = 20
    const val STRATEGY_PRIORITY_ADMOB_GMA = 30

    // Config keys
    const val AD_STRATEGY_KEY = "sdk_ad_strategy"
    const val MEDIATION_ID_KEY = "mediation_id"
    const val MEDIATION_KEY = "mediation"
}
