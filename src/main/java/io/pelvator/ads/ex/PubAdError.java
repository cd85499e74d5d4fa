/*
 * Error value for ad callbacks. It carries the SDK's own code and description plus the mediated
 * platform's code and message. Constructors that take an AdBaseError copy its errorCode and
 * errorMessage, and leave both null when it is null. The single-argument form also leaves the
 * platform fields null.
 */
package io.pelvator.ads.ex;

import io.pelvator.ads.AdBaseError;

public class PubAdError {
    protected String code;
    protected String desc;
    protected String platformCode;
    protected String platformMSG;

    public PubAdError(String code, String desc,String  platformCode,String  platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }
    public PubAdError(AdBaseError adError) {
        if (adError != null) {
            this.code = adError.errorCode;
            this.desc = adError.errorMessage;
        }
    }

    public PubAdError(AdBaseError adError, String platformCode, String platformMSG) {
        if (adError != null) {
            this.code = adError.errorCode;
            this.desc = adError.errorMessage;
        }
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
    /**
     * Returns the same text as toString, and null fields print as "null". For example, code "1"
     * and desc "x" alone give code:[ 1 ]desc:[ x ]platformCode:[ null ]platformMSG:[ null ].
     */
    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]platformCode:[ " + platformCode + " ]platformMSG:[ " + platformMSG + " ]";
    }

    public String getPlatformCode() {
        return this.platformCode;
    }

    public String  getPlatformMSG() {
        return this.platformMSG;
    }

    @Override
    public String toString() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]platformCode:[ " + platformCode + " ]platformMSG:[ " + platformMSG + " ]";
    }
}
