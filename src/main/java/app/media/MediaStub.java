/*
 * Defines a memberless abstract class that only a subclass can make concrete.
 */
package app.media;

public abstract class MediaStub {
}
