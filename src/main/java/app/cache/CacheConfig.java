package app.cache;

import android.database.Cursor;
import app.database.DatabaseGateway;
import app.images.ImageRecord;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the image database says about the slice images kept on the device: which modules have
 * all their images, which slices of a module are there, and marking an image as downloaded.
 */
public final class CacheConfig {
    /** The image database's schema version (pref database_image_version). */
    public static final int version = 48;

    private CacheConfig() {
    }

    /** The codes of the modules whose images are all on the device. */
    public static ArrayList<String> load(DatabaseGateway localStore) {
        ArrayList<String> codes = new ArrayList<>();
        Cursor cursor = localStore.rawQuery2("SELECT module_ixrivan_code FROM image GROUP BY module_ixrivan_code HAVING MIN(downloaded) != 0", null);
        try {
            while (cursor.moveToNext()) {
                codes.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    /** The downloaded images of these modules in an image database, to carry them over. */
    public static ArrayList filterModules(DatabaseGateway previousStore, List<String> moduleCodes) {
        ArrayList<ImageRecord> images = new ArrayList<>();
        for (String code : moduleCodes) {
            Cursor cursor = previousStore.rawQuery2("SELECT contrast, sort_order, version FROM image WHERE downloaded != 0 AND module_ixrivan_code = ?", new String[]{code});
            try {
                while (cursor.moveToNext()) {
                    images.add(new ImageRecord(code, cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return images;
    }

    /** The positions of the module's base-contrast slices that are on the device. */
    public static Set<Integer> getLocalSlices(DatabaseGateway localStore, String moduleCode) {
        Set<Integer> slices = new HashSet<>();
        Cursor cursor = localStore.rawQuery2("SELECT sort_order FROM image WHERE downloaded != 0 AND contrast = 'contraste_' AND module_ixrivan_code = ?", new String[]{moduleCode});
        try {
            while (cursor.moveToNext()) {
                slices.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return slices;
    }

    public static void markDownloaded(DatabaseGateway localStore, String moduleCode, String contrast, int sortOrder) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("downloaded", 1);
        localStore.updateWithConflict("image", values, "module_ixrivan_code = ? AND contrast = ? AND sort_order = ?",
                new String[]{moduleCode, contrast, String.valueOf(sortOrder)}, 0);
    }
}
