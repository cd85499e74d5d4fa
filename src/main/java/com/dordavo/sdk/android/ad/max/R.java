package com.dordavo.sdk.android.ad.max;

public final class R {
    private R() {}
}
