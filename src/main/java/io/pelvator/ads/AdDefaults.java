/*
 * Abstract class with no members, so it adds neither state nor behavior.
 */
package io.pelvator.ads;

public abstract class AdDefaults {
}
