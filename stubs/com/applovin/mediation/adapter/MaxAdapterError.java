// Stand-in for AppLovin MAX (an ad service, not served), adapter side: why an adapter's load or show failed.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError implements MaxError {
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(1, "Invalid configuration");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(2, "Ad not ready");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(3, "Unspecified error");

    private final int code;
    private final String message;

    public MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxAdapterError(" + code + ", " + message + ")";
    }
}
