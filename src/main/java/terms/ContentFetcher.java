package terms;

import android.database.Cursor;

import app.database.DatabaseGateway;

import fensator.library.application.FensaTorApplication;

/**
 * The eponym lookup of the structure card (a content database read despite the class name).
 */
public final class ContentFetcher {
    private ContentFetcher() {
    }

    /**
     * The taxon's patronym (its eponym). It has one spelling, shown as the eponym of the anatomy
     * language; the Latin eponym is null.
     */
    public static String getEponym(DatabaseGateway database, int taxonId, int taId, int langId) {
        if (langId == FensaTorApplication.getLatinLangId()) {
            return null;
        }
        Cursor c = database.rawQuery2("SELECT patronym FROM taxon WHERE _id = ? AND ta_id = ?",
                new String[]{String.valueOf(taxonId), String.valueOf(taId)});
        String value = null;
        if (c.moveToNext()) {
            value = c.getString(0);
        }
        c.close();
        return value;
    }
}
