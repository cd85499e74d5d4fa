package com.dordavo.sdk.android.attribution.adjust;

public final class R {
    private R() {}
}
