/*
 * LruCache subclass that keeps the default per-entry size, so maxSize counts entries, not bytes.
 */
package io.pelvator.ads;

import android.util.LruCache;

public final class LruMemoryCache extends LruCache {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        return super.sizeOf(key, value);
    }
}
