package com.dordavo.sdk.android.core.lifecycle

/** Public policy entry: app-level background/foreground transitions for logging, ANR, and network I/O. */
interface SdkAppLifecycleCoordinator {
    /**
     * Implemented both by the aggregate entry and by every plugin it dispatches to.
     */
    fun onAppEnterBackground()
    fun onAppEnterForeground()
}
