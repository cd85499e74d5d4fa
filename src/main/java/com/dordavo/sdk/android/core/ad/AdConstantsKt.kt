/*
 * Holds top-level revenue tables and SDK name constants; the file annotation names the compiled
 * class AdConstantsKt, so Java reaches them as AdConstantsKt members. Three read-only maps pair
 * Double thresholds with label strings in ascending key order, and a list holds nine
 * TaichiTroasConfig entries, with no methods or mutable state.
 */
@file:JvmName("AdConstantsKt")

package com.dordavo.sdk.android.core.ad

const val CURRENCY_USD = "USD"
const val EPS = 1e-7

/**
 * Each label is the key times 100 padded to three digits, so 0.1 maps to ads_010 and 1.5 to
 * ads_150. Keys are Double, so lookup needs the identical value: 0.1 + 0.2 evaluates to
 * 0.30000000000000004 and finds no entry under 0.3.
 */
val REVENUE_MAP = mapOf(
    0.1 to "ads_010",
    0.2 to "ads_020",
    0.3 to "ads_030",
    0.4 to "ads_040",
    0.5 to "ads_050",
    0.6 to "ads_060",
    0.7 to "ads_070",
    0.8 to "ads_080",
    0.9 to "ads_090",
    1.0 to "ads_100",
    1.5 to "ads_150",
    2.0 to "ads_200",
)

/**
 * Here the label is the key times 1000, so 0.15 maps to stage_150 and 3.00 to stage_3000; mapOf
 * keeps this ascending insertion order when iterated.
 */
val REVENUE_MAP_4_STAGE_24 = mapOf(
    0.10 to "stage_100",
    0.15 to "stage_150",
    0.20 to "stage_200",
    0.30 to "stage_300",
    0.40 to "stage_400",
    0.50 to "stage_500",
    0.60 to "stage_600",
    0.70 to "stage_700",
    0.80 to "stage_800",
    0.90 to "stage_900",
    1.00 to "stage_1000",
    1.50 to "stage_1500",
    2.00 to "stage_2000",
    2.50 to "stage_2500",
    3.00 to "stage_3000"
)

/**
 * Same fifteen keys as the map above, with the prefix stage1 in place of stage.
 */
val REVENUE_MAP_4_STAGE_48 = mapOf(
    0.10 to "stage1_100",
    0.15 to "stage1_150",
    0.20 to "stage1_200",
    0.30 to "stage1_300",
    0.40 to "stage1_400",
    0.50 to "stage1_500",
    0.60 to "stage1_600",
    0.70 to "stage1_700",
    0.80 to "stage1_800",
    0.90 to "stage1_900",
    1.00 to "stage1_1000",
    1.50 to "stage1_1500",
    2.00 to "stage1_2000",
    2.50 to "stage1_2500",
    3.00 to "stage1_3000"
)

const val AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"

// SDK names
const val MAX_SDK = "applovin_max_sdk"
const val ADMOB_SDK = "admob_sdk"
const val ADMOB_GMA_SDK = "admob_gma_sdk"

/**
 * The first five entries pass four arguments; the last four, from 0.8 up, pass false as a fifth.
 */
val TAICHI_TROAS_CONFIGS = listOf(
    TaichiTroasConfig(
        "Total_Ads_Revenue_001",
        "s_stage30_001",
        0.01,
        "sdk_firebase_troas_revenue"
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_010",
        "s_stage30_010",
        0.1,
        "sdk_firebase_troas_revenue_010"
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_020",
        "s_stage30_020",
        0.2,
        "sdk_firebase_troas_revenue_020"
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_030",
        "s_stage30_030",
        0.3,
        "sdk_firebase_troas_revenue_030"
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_050",
        "s_stage30_050",
        0.5,
        "sdk_firebase_troas_revenue_050"
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_080",
        "s_stage30_080",
        0.8,
        "sdk_firebase_troas_revenue_080",
        false
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_100",
        "s_stage30_100",
        1.0,
        "sdk_firebase_troas_revenue_100",
        false
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_120",
        "s_stage30_120",
        1.2,
        "sdk_firebase_troas_revenue_120",
        false
    ),
    TaichiTroasConfig(
        "Total_Ads_Revenue_150",
        "s_stage30_150",
        1.5,
        "sdk_firebase_troas_revenue_150",
        false
    ),
)
