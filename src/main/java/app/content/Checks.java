package app.content;

import android.content.ContentValues;
import android.os.Build;

import app.database.DatabaseGateway;

import java.util.List;

/**
 * Checks of the device and of a module's stored state.
 */
public final class Checks {
    private Checks() {
    }

    /** The device's maker, model and Android version, kept with the support details. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Stores which filters of the module are on: those listed, and no other.
     */
    public static void saveModuleList(DatabaseGateway database, int moduleId, List<Integer> activeFilterIds) {
        ContentValues off = new ContentValues();
        off.put("active", 0);
        database.updateWithConflict("filter", off, "module_id = ?", new String[]{String.valueOf(moduleId)}, 0);
        ContentValues on = new ContentValues();
        on.put("active", 1);
        for (Integer filterId : activeFilterIds) {
            database.updateWithConflict("filter", on, "module_id = ? AND _id = ?",
                    new String[]{String.valueOf(moduleId), String.valueOf(filterId)}, 0);
        }
    }
}
