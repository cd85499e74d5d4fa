package com.dordavo.sdk.android.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object IdfaClient {
    /**
     * Blocks while Google Play services answers, so it is called off the main thread; it throws
     * where Play services is missing, and the caller catches that.
     */
    fun getGoogleAdId(context: Context): String? {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).id
    }
}
