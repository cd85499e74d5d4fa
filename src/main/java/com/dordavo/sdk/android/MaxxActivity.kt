/*
 * Base activity that hands each newly created instance to GlobalRef right after the platform's own
 * onCreate setup.
 */
package com.dordavo.sdk.android

import android.app.Activity
import android.os.Bundle

import com.dordavo.sdk.android.core.GlobalRef

open class MaxxActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalRef.initWithActivity(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (isTaskRoot) {

        }
    }
}
