/*
 * Lets parts of the SDK hear when a default network comes up. Callbacks join a shared list at any
 * time. init registers one system callback on the default network, and each onAvailable walks the
 * list. unregister removes that callback and clears it, so a later init can register again.
 * isNetworkAvailableNow asks the system directly and uses none of this state.
 */
package com.dordavo.sdk.android.core.net

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.dordavo.sdk.android.core.GlobalRef
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the default network while the app is in front and tells the registered callbacks when a
 * network becomes available. Callbacks may register before init.
 */
object NetworkMonitor {

    fun interface NetworkStateCallback {
        fun onNetworkAvailable()
    }

    /**
     * Copy-on-write lets onAvailable iterate on the connectivity callback thread while callbacks
     * are added or removed elsewhere.
     */
    private val callbacks = CopyOnWriteArrayList<NetworkStateCallback>()
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun registerCallback(callback: NetworkStateCallback) {
        // addIfAbsent keeps one entry per callback, so a callback registered twice still hears
        // each event once.
        callbacks.addIfAbsent(callback)
    }

    fun unregisterCallback(callback: NetworkStateCallback) {
        callbacks.remove(callback)
    }

    fun init(app: Application) {
        // While a callback is registered, a second init does nothing.
        if (networkCallback != null) return
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        connectivityManager = cm
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                callbacks.forEach { it.onNetworkAvailable() }
            }
        }.also { cm.registerDefaultNetworkCallback(it) }
    }

    fun unregister() {
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        networkCallback = null
    }

    fun isNetworkAvailableNow(): Boolean {
        val cm = GlobalRef.appInst?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
