/*
 * Empty marker interface with no methods for implementers to provide.
 */
package io.pelvator.ads;

public interface AdFailCallback {
}
