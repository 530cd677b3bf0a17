package terms;

import android.database.Cursor;

import app.database.DatabaseGateway;

/**
 * Related-term lookups of the structure card.
 */
public final class Synonyms {
    private Synonyms() {
    }

    /**
     * The synonym of a taxon in one language: the name of the TA-3 taxon that shares its structure
     * (TA 3 holds the alternative names and is left out of cards and searches), or null.
     */
    public static String getSynonym(DatabaseGateway database, int taxonId, int taId, int langId) {
        Cursor c = database.rawQuery2(
                "SELECT t.value FROM taxon AS s"
                        + " INNER JOIN taxon AS syn ON (syn.structure_id = s.structure_id AND syn.ta_id = 3 AND syn.ta_id != s.ta_id)"
                        + " INNER JOIN translation AS t ON (t.ixrivan_key = syn.name_id AND t.lang_id = ?)"
                        + " WHERE s._id = ? AND s.ta_id = ?",
                new String[]{String.valueOf(langId), String.valueOf(taxonId), String.valueOf(taId)});
        String value = null;
        if (c.moveToNext()) {
            value = c.getString(0);
        }
        c.close();
        return value;
    }
}
