/*
 * Holds the single shared AppIdentity that ConfigRequester reads and fills.
 */
package io.pelvator.ads;

public abstract class AppInfoCacheHolder {
    public static final AppIdentity cache = new AppIdentity();

}
