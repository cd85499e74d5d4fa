/*
 * Base application that gives itself to GlobalRef at startup, then registers
 * DefaultActivityLifecycleCallback to observe every activity in the process.
 */
package com.dordavo.sdk.android

import android.app.Application

import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultActivityLifecycleCallback

open class MaxxApp : Application() {

    override fun onCreate() {
        super.onCreate()
        GlobalRef.initWithApp(this)
        registerActivityLifecycleCallbacks(DefaultActivityLifecycleCallback())
    }
}
