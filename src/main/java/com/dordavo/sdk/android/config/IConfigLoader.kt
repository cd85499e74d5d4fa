package com.dordavo.sdk.android.config

import org.json.JSONObject

/**
 * Contract for loading online config and ad config as raw JSONObject values.
 */
interface IConfigLoader {
    fun loadOnlineConfig(): JSONObject
    fun loadAdConfig(): JSONObject
}
