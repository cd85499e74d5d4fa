package com.dordavo.sdk.android.core.gp;

public final class R {
    private R() {}
}
