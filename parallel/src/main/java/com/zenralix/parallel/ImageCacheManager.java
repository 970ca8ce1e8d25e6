/*
 * Lazily builds one Volley ImageLoader for the app, backed by an LRU cache of decoded bitmaps held
 * in memory; both are created once, on first use, under the class lock. getImageLoader builds its
 * request queue from DAApp.getInstance(), so the application's onCreate must have run before the
 * first call.
 */
package com.zenralix.parallel;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Volley image loader, with a memory cache of decoded bitmaps.
 */
public class ImageCacheManager {
    private static ImageLoader imageLoader;
    private static ImageLoader.ImageCache memoryCache;

    /**
     * Holds up to an eighth of the heap, counted in bitmap bytes.
     */
    public static synchronized ImageLoader.ImageCache getMemoryCache() {
        if (memoryCache == null) {
            // maxMemory and sizeOf both count bytes, so the cap and the entries share one unit;
            // for example, a 256 MB heap gives a cap of 32 MB.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            memoryCache = new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    // Both adapter methods share one LruCache, keyed by the string Volley passes
                    // in.
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            };
        }
        return memoryCache;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(Volley.newRequestQueue(DAApp.getInstance()), getMemoryCache());
        }
        return imageLoader;
    }
}
