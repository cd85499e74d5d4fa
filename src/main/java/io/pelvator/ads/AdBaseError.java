/*
 * Defines an immutable error value that pairs a string code with a message, plus a table of shared
 * constants, one for each failure the ad code reports. The constants are built once at class load
 * through the same constructor, so their messages pass the same empty check as any error made at
 * runtime. Other classes either pass a constant as it is, as VastRequestCallback does with
 * BODY_NULL, or reuse a constant's errorCode with a message taken from an exception, as it does
 * with REQ_URL_FAIL and AD_EXCEPTION.
 */
package io.pelvator.ads;

import android.text.TextUtils;

public final class AdBaseError {
    /**
     * Kept exactly as passed to the constructor, so it can be null; only the message gets a
     * default.
     */
    public final String errorCode;
    public final String errorMessage;

    /**
     * The message is normalised here so errorMessage is never null or empty, while the code is
     * stored without any check.
     */
    public AdBaseError(String code, String message) {
        String resolvedMessage;
        // TextUtils.isEmpty is true for both null and a zero-length string, so an exception with
        // no message, where e.getMessage() returns null, still yields readable text.
        if (TextUtils.isEmpty(message)) {
            resolvedMessage = "error is empty";
        } else {
            resolvedMessage = message;
        }

        this.errorCode = code;
        this.errorMessage = resolvedMessage;
    }

    @Override
    public final String toString() {
        // Example: new AdBaseError("4009", null) prints AdBaseError{errorCode='4009',
        // errorMessage='error is empty'}.
        return "AdBaseError{errorCode='" + this.errorCode + "', errorMessage='" + this.errorMessage + "'}";
    }

/*<-- Error configuration -->*/

    public static final AdBaseError SDK_INIT_FAIL = new AdBaseError("3997", "sdk init fail");
    /**
     * Each constant is one shared instance, so passing it to several callbacks hands them all the
     * same object; its fields are final and cannot be changed after construction.
     */
    public static final AdBaseError SOURCE_INIT_FAIL = new AdBaseError("3998", "source init fail");
    public static final AdBaseError AD_ID_NOT_FOUND = new AdBaseError("3999", "ad id not find");
    public static final AdBaseError AD_NOT_FILL = new AdBaseError("4000", "ad not fill");
    public static final AdBaseError CONTEXT_NULL = new AdBaseError("4001", "context is null");
    public static final AdBaseError PLACEMENT_ID_EMPTY = new AdBaseError("4002", "PlacementId is empty");
    public static final AdBaseError LOAD_AD_TIMEOUT = new AdBaseError("4003", "load ad timeout");
    public static final AdBaseError SHOW_FAILED = new AdBaseError("4004", "ad show Failed");
    public static final AdBaseError PLAY_FAILED = new AdBaseError("4005", "ad play Failed");
    public static final AdBaseError APP_ID_NULL = new AdBaseError("4006", "appId is null");
    public static final AdBaseError AD_SOURCE_NULL = new AdBaseError("4007", "ad source is null");
    public static final AdBaseError AD_URL_EMPTY = new AdBaseError("4008", "ad url empty");
    public static final AdBaseError REQ_URL_FAIL = new AdBaseError("4009", "ad req url fail");
    public static final AdBaseError BODY_NULL = new AdBaseError("4010", "ad body is null");
    public static final AdBaseError AD_EXCEPTION = new AdBaseError("4011", "ad exception ");
    public static final AdBaseError LOAD_IMAGE_ERROR = new AdBaseError("4012", "ad load image error ");
    public static final AdBaseError LOAD_VIDEO_ERROR = new AdBaseError("4013", "ad load video error ");
    public static final AdBaseError CACHE_VIDEO_ERROR = new AdBaseError("4014", "ad cache video error ");
    public static final AdBaseError DOWNLOAD_DESTROY = new AdBaseError("4015", "ad  video download destroy ");
    public static final AdBaseError ADM_NULL = new AdBaseError("4016", "adm is null");
    public static final AdBaseError ADM_OBJECT_NULL = new AdBaseError("4017", "adm object is null");
    public static final AdBaseError VAST_OVER_LIMIT = new AdBaseError("4018", "vast req over limit");
    public static final AdBaseError VAST_PERFORM_ERROR = new AdBaseError("4019", "vast Perform error");
    public static final AdBaseError ADM_NOT_VAST = new AdBaseError("4020", "adm is not vast");
    public static final AdBaseError START_ACTIVITY_EXCEPTION = new AdBaseError("4021", "start activity exception");
    public static final AdBaseError ON_CREATE_EXCEPTION = new AdBaseError("4022", "onCreate activity exception");
    public static final AdBaseError ADX_NATIVE_EXCEPTION = new AdBaseError("4023", "adx native exception");
    public static final AdBaseError ADX_MATERIAL_EXCEPTION = new AdBaseError("4024", "adx Material exception");
    public static final AdBaseError ADX_WEB_EXCEPTION = new AdBaseError("4025", "adx web exception");
    public static final AdBaseError BITMAP_NULL = new AdBaseError("4036", "bitmap is null");
    public static final AdBaseError CONFIG_GET_EXCEPTION = new AdBaseError("4026", "config get exception");
    public static final AdBaseError CONFIG_DATA_NULL = new AdBaseError("4027", "configDataRes is null");
    public static final AdBaseError ADX_DATA_NULL = new AdBaseError("4028", "adxDataRes is null");
    public static final AdBaseError ADX_GET_EXCEPTION = new AdBaseError("4029", "adx get exception");
    public static final AdBaseError AD_NOT_READY = new AdBaseError("4030", "ad is not ready");
    public static final AdBaseError ADX_RESP_NULL = new AdBaseError("40031", "ad adx resp null");
    public static final AdBaseError ADX_RESP_TYPE_ERROR = new AdBaseError("4032", "ad adx resp type error");
    public static final AdBaseError VIEWGROUP_NULL = new AdBaseError("4033", "ad viewgroup is null");
    public static final AdBaseError OVER_ONE_DAY = new AdBaseError("4034", "ad over one day");
    public static final AdBaseError CONFIG_PARAM_EXCEPTION = new AdBaseError("4035", "config param exception");

}
