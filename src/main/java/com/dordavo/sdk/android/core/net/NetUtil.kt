package com.dordavo.sdk.android.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dordavo.sdk.android.core.GlobalRef

/** The network facts sent in the device block of a request. */
object NetUtil {

    private fun connectivity() =
        GlobalRef.appInst?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /** "wifi", "mobile" or "none". */
    fun getNetWork(): String {
        val info = connectivity()?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }

    /** "vpn" and/or "proxy" when traffic goes through one, else "". */
    fun getNetPlugins(): String {
        val cm = connectivity()
        val vpn = cm?.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        val proxy = !System.getProperty("http.proxyHost").isNullOrEmpty()
        return listOfNotNull("vpn".takeIf { vpn }, "proxy".takeIf { proxy }).joinToString(",")
    }
}
