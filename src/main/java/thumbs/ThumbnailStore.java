package thumbs;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The slice thumbnails already made (ThumbnailTask), kept in memory by module and slice.
 */
public final class ThumbnailStore {
    public static final LruCache<String, Bitmap> thumbnailCache = new LruCache<>(64);

    private ThumbnailStore() {
    }

    public static String thumbnailKey(int sliceIndex, String moduleCode) {
        return moduleCode + "#" + sliceIndex;
    }

    public static Bitmap loadThumbnail(String key) {
        return thumbnailCache.get(key);
    }
}
