/*
 * Holds bitmaps by int id and evicts the least recently used; sizeOf isn't overridden, so size
 * caps the entry count.
 */
package com.belmevel.icam;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    LruCache<Integer, Bitmap> lru;

    BitmapCache(int size) {
        this.lru = new LruCache<>(size);
    }

    Bitmap get(int id) {
        return lru.get(id);
    }

    void clear() {
        lru.evictAll();
    }

    void put(int id, Bitmap bm) {
        lru.put(id, bm);
    }
}
