/*
 * Declares an empty interface with no methods or constants.
 */
package io.pelvator.ads;

public interface AdTag2 {
}
