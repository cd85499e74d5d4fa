/*
 * In-memory bitmap cache built on LruMemoryCache. The cache is sized to an eighth of the heap
 * limit, and bitmaps are stored under the MD5 of their URL.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

/**
 * 位图内存缓存管理器，负责图片的内存缓存存取
 */
public final class BitmapCache {
    public static BitmapCache instance;
    public LruMemoryCache cache;

    public BitmapCache() {
        try {
            // maxMemory() is in bytes and is divided down to kilobytes. For example, a 256 MB
            // limit gives 262144 KB, so the cache gets 32768. If this throws, cache stays null and
            // putBitmap quietly stores nothing.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            this.cache = new LruMemoryCache(maxMemory / 8);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    public final void putBitmap(String url, Bitmap bitmap) {
        try {
            String key = Md5Utils.md5(url);
            if (cache != null) {
                cache.put(key, bitmap);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }
}
