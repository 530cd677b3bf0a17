package thumbs;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the slice thumbnails of the structure card's gallery. Keys name the module, the
 * slice and the first pin drawn on it (0,0 without a pin).
 */
public final class ThumbnailCache {
    private ThumbnailCache() {
    }

    public static final LruCache<String, Bitmap> bitmaps = new LruCache<>(64);

    public static String cacheKey(int sliceIndex, int x, int y, String moduleCode) {
        return moduleCode + "#" + sliceIndex + "#" + x + "," + y;
    }

    public static Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }
}
