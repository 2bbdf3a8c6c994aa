/*
 * Memory cache of decoded asset images, keyed by asset path, shared through one instance and
 * filled from DataManager on demand.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.obvizo.v2.core.data.content.DataManager;

public class AlbumArtCache {

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();
    /**
     * Holds at most 16 entries, because LruCache counts each entry as size 1 by default, and the
     * least recently used entry is evicted first.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(16);

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    /** The image at that path of the assets, or null when there is none. */
    public Bitmap getBigImage(String path) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap == null) {
            // Misses aren't cached, so a path with no image is looked up again on every call.
            BitmapDrawable drawable = (BitmapDrawable) DataManager.instance().getSettingsDrawable(path);
            bitmap = drawable == null ? null : drawable.getBitmap();
            if (bitmap != null) {
                mCache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
