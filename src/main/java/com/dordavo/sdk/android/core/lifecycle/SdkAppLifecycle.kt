package com.dordavo.sdk.android.core.lifecycle

import com.dordavo.sdk.android.core.log.SdkAndroidLog
import java.util.ServiceLoader

/**
 * Single aggregated lifecycle entry for the SDK. Public API delegates here; each concern is implemented in a separate
 * [SdkAppLifecyclePlugin] discovered at runtime via [java.util.ServiceLoader].
 *
 * Plugins are discovered and sorted once. The foreground order and background order lists are stored together as
 * [Sequences] so a single publication keeps fast-path reads off [synchronized].
 *
 * register additional plugins via [SdkAppLifecyclePlugin].
 */
object SdkAppLifecycle : SdkAppLifecycleCoordinator {

    /**
     * Holds the two discovered [SdkAppLifecyclePlugin] orderings together so a single double-checked
     * publication leaves [foreground] and [background] mutually consistent—without
     * synchronizing every [SdkAppLifecycleCoordinator] callback.
     *
     * [cached] is volatile so fast-path reads see the published value. ServiceLoader discovery runs inside
     * [synchronized] only while [cached] has not been published yet.
     *
     * Lifecycle callbacks iterate [foreground] / [background] in **plain ascending** order:
     * - **Foreground** ([onAppEnterForeground]): smaller [SdkAppLifecyclePlugin.foregroundOrder] runs first.
     * - **Background** ([onAppEnterBackground]): smaller [SdkAppLifecyclePlugin.backgroundOrder] runs first.
     */
    private data class Sequences(
        val foreground: List<SdkAppLifecyclePlugin>,
        val background: List<SdkAppLifecyclePlugin>,
    )

    @Volatile private var cached: Sequences? = null

    /** Discovers and sorts the plugins on first use; later calls return the cached lists. */
    private fun sequences(): Sequences {
        // Fast path: once published, callbacks read the volatile field without taking the lock.
        cached?.let { return it }
        synchronized(this) {
            // Re-checked under the lock so concurrent first callers run discovery only once.
            return cached ?: run {
                val loader =
                    ServiceLoader.load(
                        SdkAppLifecyclePlugin::class.java,
                        SdkAppLifecyclePlugin::class.java.classLoader,
                    )
                // Instantiates every provider. If one fails to load, the error escapes the
                // callback outside the per-plugin try, nothing is cached, and the next callback
                // retries discovery.
                val list = loader.toList()
                // sortedBy is stable, so plugins with equal order keep discovery order. With this
                // package's plugins, foreground runs LaunchId 0, Log 10, RemoteConfig 15, Anr 40,
                // NetworkMonitor 9999.
                val foregroundOrdered = list.sortedBy { it.foregroundOrder() }
                val backgroundOrdered = list.sortedBy { it.backgroundOrder() }
                Sequences(foregroundOrdered, backgroundOrdered).also { cached = it }
            }
        }
    }

    override fun onAppEnterBackground() {
        for (plugin in sequences().background) {
            try {
                plugin.onAppEnterBackground()
            } catch (t: Throwable) {
                SdkAndroidLog.i("MaxxSdk", "SdkAppLifecyclePlugin ${plugin.javaClass.name} onAppEnterBackground failed: ${t.message}")
            }
        }
    }

    override fun onAppEnterForeground() {
        for (plugin in sequences().foreground) {
            try {
                plugin.onAppEnterForeground()
            } catch (t: Throwable) {
                SdkAndroidLog.i("MaxxSdk", "SdkAppLifecyclePlugin ${plugin.javaClass.name} onAppEnterForeground failed: ${t.message}")
            }
        }
    }
}
