package com.dordavo.sdk.android.core;

public final class R {
    private R() {}
}
