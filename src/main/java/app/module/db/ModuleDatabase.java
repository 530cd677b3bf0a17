/*
 * Static helpers over the module database. The lookup methods run a query, read the first row or
 * every row into a value or collection, and close the cursor before returning. The query methods
 * instead return an open cursor, which the caller must close. buildInClause and
 * buildRegionOrderCase build SQL fragments by joining strings, with each value wrapped in double
 * quotes; hasOtherModules, getModuleCodesByRegion and getZipThumbsSizes insert these fragments
 * into their queries. Language ids and codes are read from the application-wide database, while
 * module queries use the gateway passed in.
 */
package app.module.db;

import android.database.Cursor;
import android.util.SparseArray;

import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;

import fensator.library.application.FensaTorApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ModuleDatabase {
    public static SparseArray moduleCache = null;

    /**
     * A null or empty list returns true before any query runs, so buildInClause is never called
     * with an empty list here.
     */
    public static boolean hasOtherModules(DatabaseGateway database, ArrayList modules) {
        if (modules == null || modules.size() == 0) return true;
        String sql = "SELECT ixrivan_code FROM module WHERE ixrivan_code not " + ModuleDatabase.buildInClause(modules);
        Cursor c = database.rawQuery2(sql, null);
        // Only the first row matters: any row at all means some module code lies outside the list.
        if (c.moveToNext()) {
            c.close();
            return true;
        }
        c.close();
        return false;

    }

    /**
     * Returns language codes in sort_order order from the application database, cast to
     * SqlCipherGateway; an empty table gives an empty list.
     */
    public static ArrayList getLanguages() {
        ArrayList languages = new ArrayList();
        final Cursor cursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("SELECT lang FROM language ORDER BY sort_order", null);
        while (cursor.moveToNext()) languages.add(cursor.getString(0));
        cursor.close();
        return languages;
    }

    /**
     * Builds a CASE expression that maps each region to its position in the list. For example,
     * ["a","b"] gives: case region when "a" then 0 when "b" then 1 end. An ORDER BY on this
     * expression follows the list order. Regions are inserted as given, between double quotes.
     */
    public static String buildRegionOrderCase(final List regions) {

        final StringBuilder builder = new StringBuilder("case region");
        final int n = regions.size();

        int i = 0;
        while (i < n) {
            final String region = (String) regions.get(i);
            builder.append(" when \"")
                    .append(region)
                    .append("\" then ")
                    .append(i);

            // The closing end is added only after the last region, so an empty list leaves just
            // "case region".
            if (i == (n - 1))
                builder.append(" end");

            ++i;
        }
        final String query = builder.toString();
        return query;
    }

    /**
     * Duplicate codes among the free rows collapse into one set entry.
     */
    public static HashSet getFreeModuleCodes(DatabaseGateway gatewayDB) {

        // Get all free modules
        final HashSet set = new HashSet();
        final String query = "SELECT ixrivan_code FROM module WHERE is_free = 1";
        final Cursor cursor = gatewayDB.rawQuery2(query, null);

        while (cursor.moveToNext())
            set.add(cursor.getString(cursor.getColumnIndex("ixrivan_code")));

        cursor.close();

        return set;
    }

    /**
     * Builds the list fragment with commas only between items: two codes a and b give in
     * ("a","b"), and an empty list gives in (). Callers put the column name, and for
     * hasOtherModules a "not", in front of it.
     */
    public static String buildInClause(ArrayList codes) {

        StringBuilder builder = new StringBuilder("in (");
        final int n = codes.size();
        int i = 0;

        while (i < n) {
            String name = (String) codes.get(i);
            builder.append("\"");
            builder.append(name);
            builder.append("\"");
            if (i != (n - 1))
                builder.append(",");
            ++i;
        }

        final String expr = builder.append(")").toString();
        return expr;
    }


    /**
     * Does the reverse of getLanguageId: returns the lang of the row with this _id, or null when
     * no row matches.
     */
    public static String getLanguageCode(final int languageId) {

        String languageCode = null;
        final Cursor cursor = FensaTorApplication.getDatabase().rawQuery2("SELECT lang FROM language WHERE _id = ?", new String[]{String.valueOf(languageId)});

        if (cursor.moveToNext())
            languageCode = cursor.getString(0);

        cursor.close();

        return languageCode;
    }

    /**
     * Matching uses LIKE, so under SQLite's default behaviour ASCII case is ignored and any % or _
     * in lang acts as a wildcard. Returns null when no row matches; a null lang throws at equals.
     */
    public static Integer getLanguageId(String lang) {

        // Map the JP code to JA before the lookup
        if (lang.equals("JP")) lang = "JA";

        Integer languageId = null;
        final Cursor cursor = FensaTorApplication.getDatabase().rawQuery2("SELECT _id FROM language WHERE lang LIKE ?", new String[]{lang});

        if (cursor.moveToNext())
            languageId = cursor.getInt(0);

        cursor.close();

        return languageId;

    }

    /**
     * Returns null when no module has this _id or its ixrivan_code is NULL. Only the first row is
     * read.
     */
    public static String getModuleCode(DatabaseGateway database, final int moduleId) {

        String moduleCode = null;
        final Cursor cursor = database.rawQuery2("SELECT ixrivan_code FROM module WHERE _id = ?", new String[]{String.valueOf(moduleId)});

        if (cursor.moveToFirst()) {
            final int index = cursor.getColumnIndex("ixrivan_code");

            if (!cursor.isNull(index))
                moduleCode = cursor.getString(index);
        }

        cursor.close();

        return moduleCode;
    }

    /**
     * Groups the given codes by region. Rows are ordered first by the region's position in
     * regions, then by region_sort_order. A region missing from the list gets a NULL CASE value,
     * which SQLite sorts before the numbered regions in ascending order.
     */
    public static LinkedHashMap<String, ArrayList<String>> getModuleCodesByRegion(DatabaseGateway database, ArrayList moduleCodes, List regions) {

        final String clause = ModuleDatabase.buildInClause(moduleCodes);
        final String regionClause = ModuleDatabase.buildRegionOrderCase(regions);
        // LinkedHashMap keeps region keys in first-seen order, so iterating the result follows the
        // SQL ordering.
        final LinkedHashMap moduleCodesByRegion = new LinkedHashMap();

        final Cursor cursor = database.rawQuery2("SELECT region, ixrivan_code FROM module WHERE ixrivan_code " + clause + " ORDER BY ( " + regionClause + "), region_sort_order", null);
        while (cursor.moveToNext()) {
            String region = cursor.getString(cursor.getColumnIndex("region"));
            final String ixrivanCode = cursor.getString(cursor.getColumnIndex("ixrivan_code"));

            // A region seen before gets the code added to its existing list; a new region starts a
            // list, so each region appears as a key once.
            if (moduleCodesByRegion.containsKey(region)) {
                ((ArrayList) moduleCodesByRegion.get(region)).add(ixrivanCode);
            } else {
                ArrayList<String> ixrivanCodes = new ArrayList<String>();
                ixrivanCodes.add(ixrivanCode);
                moduleCodesByRegion.put(region, ixrivanCodes);
            }
        }
        cursor.close();

        return moduleCodesByRegion;
    }

    /**
     * uri is matched against ixrivan_code. Returns null when there is no row or _id is NULL.
     */
    public static Integer getModuleId(DatabaseGateway database, String uri) {

        Integer moduleId = null;
        final Cursor cursor = database.rawQuery2("SELECT _id FROM module WHERE ixrivan_code = ?", new String[]{uri});

        if (cursor.moveToFirst()) {
            final int index = cursor.getColumnIndex("_id");

            if (!cursor.isNull(index))
                moduleId = cursor.getInt(index);
        }
        cursor.close();

        return moduleId;
    }

    /**
     * Modality name in the given language for the module whose ixrivan_code equals uri. Returns
     * null if the module or the translation is missing.
     */
    public static String getModalityNameByCode(int languageId, DatabaseGateway database, String uri) {

        // The join matches module.modality_name_id to module_translation.ixrivan_key, and lang_id
        // selects one language; if several rows match, only the first is read.
        final String query = "SELECT module_translation.value FROM module INNER JOIN module_translation ON (module_translation.ixrivan_key = modality_name_id) WHERE ixrivan_code = ? AND module_translation.lang_id = ?";
        final Cursor cursor = database.rawQuery2(query, new String[]{uri, String.valueOf(languageId)});
        String modalityName = null;

        if (cursor.moveToFirst()) {
            final int index = cursor.getColumnIndex("value");
            if (!cursor.isNull(index))
                modalityName = cursor.getString(index);
        }

        cursor.close();

        return modalityName;
    }

    /**
     * Uses the same join as getModalityNameByCode but selects the module by _id. Note the
     * different parameter order: the database comes first here.
     */
    public static String getModalityNameById(DatabaseGateway database, int languageId, int moduleId) {

        String modalityName = null;
        final String query = "SELECT module_translation.value FROM module INNER JOIN module_translation ON (module_translation.ixrivan_key = modality_name_id) WHERE _id = ? AND module_translation.lang_id = ?";
        final Cursor cursor = database.rawQuery2(query, new String[]{String.valueOf(moduleId), String.valueOf(languageId)});

        if (cursor.moveToFirst()) {
            final int index = cursor.getColumnIndex("value");
            if (!cursor.isNull(index))
                modalityName = cursor.getString(index);
        }

        cursor.close();

        return modalityName;
    }

    /**
     * Joins module to module_translation implicitly through short_name_id and returns null when no
     * row matches.
     */
    public static String getShortName(DatabaseGateway database, int languageId, final int moduleId) {

        final String query = "SELECT value FROM module m,module_translation WHERE _id = ? AND short_name_id = ixrivan_key AND lang_id = ?";
        final Cursor cursor = database.rawQuery2(query, new String[]{String.valueOf(moduleId), String.valueOf(languageId)});
        String shortName = null;

        if (cursor.moveToFirst())
            shortName = cursor.getString(cursor.getColumnIndex("value"));

        cursor.close();

        return shortName;
    }

    /**
     * Maps ixrivan_code to zip_thumbs_size. Codes with no module row are absent from the map.
     */
    public static HashMap getZipThumbsSizes(DatabaseGateway databaseGateway, ArrayList codes) {

        HashMap zipThumbSizes = new HashMap();
        final String clause = ModuleDatabase.buildInClause(codes);
        final Cursor cursor = databaseGateway.rawQuery2("SELECT ixrivan_code, zip_thumbs_size FROM module WHERE ixrivan_code " + clause, null);

        // If a code appears on several rows, the map keeps the size from the last row read,
        // because put overwrites.
        while (cursor.moveToNext())
            zipThumbSizes.put(cursor.getString(cursor.getColumnIndex("ixrivan_code")), cursor.getInt(cursor.getColumnIndex("zip_thumbs_size")));

        cursor.close();

        return zipThumbSizes;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256 and returns 64
     * lowercase hex characters.
     */
    public static String sha256Hex(String password) {

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The checked exception is rethrown unchecked, so the method declares none.
            throw new RuntimeException(e);
        }

        digest.update(password.getBytes());

        byte[] messageDigest = digest.digest();
        final StringBuilder hexStringBuilder = new StringBuilder();
        int i = 0;

        while (i < messageDigest.length) {
            // Masking with 0xFF turns a signed byte into 0..255; for example, -1 becomes "ff"
            // rather than "ffffffff".
            final String hexString = Integer.toHexString(0xFF & messageDigest[i]);

            // A value below 16 gives a single digit; for example, 10 gives "a". The added leading
            // 0 keeps every byte at exactly two characters.
            if (hexString.length() == 1)
                hexStringBuilder.append('0');

            hexStringBuilder.append(hexString);
            ++i;
        }

        final String hexDigest = hexStringBuilder.toString();
        return hexDigest;
    }

    /**
     * The cursor holds each module's id, code and pack, plus its short name as name and its
     * modality name, both in languageId. The inner joins drop any module that lacks either
     * translation. The caller closes the cursor.
     */
    public static Cursor queryModuleDetails(DatabaseGateway db, int languageId) {
        final String sql = "SELECT _id,ixrivan_code,t.value AS name,pack,tm.value AS modality_name FROM module m,module_translation t,module_translation tm WHERE short_name_id = t.ixrivan_key AND t.lang_id = ? AND modality_name_id = tm.ixrivan_key AND tm.lang_id = ?";
        return db.rawQuery2(sql, new String[]{String.valueOf(languageId), String.valueOf(languageId)});
    }

    /**
     * Open cursor over every module row; the caller closes it.
     */
    public static Cursor queryModuleIds(DatabaseGateway db) {
        final String sql = "SELECT _id,ixrivan_code FROM module";
        return db.rawQuery2(sql, null);
    }

    /**
     * Open cursor of every module's id and region; the caller closes it.
     */
    public static Cursor queryModuleRegions(DatabaseGateway db) {
        final String sql = "SELECT _id,region FROM module";
        return db.rawQuery2(sql, null);
    }

    /**
     * The cursor holds at most one row: series id, background colour and slice size, for a slice
     * whose sort_order equals sliceIndex. The joins require an anatomical point with a matching
     * taxon on that slice, so a slice without points yields no row.
     */
    public static Cursor querySeriesInfo(DatabaseGateway db, int moduleId, int sliceIndex) {
        final String sql = "select series._id, series.background_color, series.slice_width, slice_height from anatomical_point\n" +
                "inner join taxon on (anatomical_point.ta_id = taxon.ta_id and anatomical_point.taxon_id = taxon._id)\n" +
                "inner join slice on (anatomical_point.slice_id = slice._id)\n" +
                "inner join series on (slice.series_id = series._id)\n" +
                "inner join module on (module._id = series.module_id)\n" +
                "where module._id = ?\n" +
                "and slice.sort_order = ?\n" +
                "limit 1";
        return db.rawQuery2(sql, new String[]{String.valueOf(moduleId), String.valueOf(sliceIndex)});
    }

    /**
     * The cursor holds the pixel coordinates of each anatomical point on slices with sort_order
     * sliceIndex whose taxon has this structure_id. Series id and background colour repeat on
     * every row.
     */
    public static Cursor queryAnatomicalPoints(DatabaseGateway db, int moduleId, int sliceIndex, int taxonStructureId) {
        final String selectSliceInfoSql = "select anatomical_point.x_pixel, anatomical_point.y_pixel, series._id, series.background_color from anatomical_point\n" +
                "inner join taxon on (anatomical_point.ta_id = taxon.ta_id and anatomical_point.taxon_id = taxon._id)\n" +
                "inner join slice on (anatomical_point.slice_id = slice._id)\n" +
                "inner join series on (slice.series_id = series._id)\n" +
                "inner join module on (module._id = series.module_id)\n" +
                "where module._id = ?\n" +
                "and slice.sort_order = ?\n" +
                "and taxon.structure_id = ?";
        return db.rawQuery2(selectSliceInfoSql, new String[]{String.valueOf(moduleId), String.valueOf(sliceIndex), String.valueOf(taxonStructureId)});
    }

    public static void resetTaxonIds(DatabaseGateway db) {
        // Sets taxon_id to -1 on every row; the point queries join taxon on taxon_id, so these
        // points then match only a taxon whose _id is -1.
        db.execSql("UPDATE anatomical_point SET taxon_id=-1");
    }

}
