/*
 * Reads the forceInter flag from a JSON show-params string; a missing key, invalid JSON or any
 * exception gives false.
 */
package com.dordavo.sdk.android.ad.max

import org.json.JSONObject

object RewardShowParams {
    fun parseForceInter(params: String): Boolean {
        return try {
            val obj = JSONObject(params)
            if (!obj.has("forceInter")) return false
            // Numbers above 0 count as true, and so does any string except "0" or "false" in any
            // case; a JSON null comes back as JSONObject.NULL and also counts as true.
            when (val v = obj.opt("forceInter")) {
                is Boolean -> v
                is Number -> v.toDouble() > 0
                is String -> v != "0" && !v.equals("false", ignoreCase = true)
                else -> true
            }
        } catch (e: Exception) {
            false
        }
    }
}
