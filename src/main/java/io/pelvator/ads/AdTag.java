/*
 * Empty marker interface that declares no members and holds no behavior.
 */
package io.pelvator.ads;

public interface AdTag {
}
