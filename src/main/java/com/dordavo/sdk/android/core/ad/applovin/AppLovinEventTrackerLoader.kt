/*
 * Discovers an IAppLovinEventTracker through ServiceLoader.
 */
package com.dordavo.sdk.android.core.ad.applovin

import java.util.ServiceLoader

internal object AppLovinEventTrackerLoader {
    /**
     * Looked up once, on first read; null if no provider is found.
     */
    val tracker: IAppLovinEventTracker? by lazy {
        ServiceLoader.load(
            IAppLovinEventTracker::class.java,
            IAppLovinEventTracker::class.java.classLoader
        ).firstOrNull()
    }
}
