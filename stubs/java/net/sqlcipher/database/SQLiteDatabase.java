/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher). The real library's native libraries are built for
 * Android, not for the JVM, so this stand-in hands every call on to android.database.sqlite
 * (real SQLite under Robolectric): the database files are plain SQLite, not encrypted.
 * Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * One open database; every call goes to the android database it wraps. Instances come from
 * {@link SQLiteOpenHelper}.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

    /** The android database that does the work. */
    final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(final android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The real method loads SQLCipher's native libraries. Android's SQLite needs none, so this
     * does nothing.
     */
    public static void loadLibs(final Context context) {
    }

    /** Deletes the database file and its journal and side files; true if anything was deleted. */
    public static boolean deleteDatabase(final File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public void execSQL(final String sql) {
        database.execSQL(sql);
    }

    public long insertWithOnConflict(final String table, final String nullColumnHack, final ContentValues initialValues, final int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public int updateWithOnConflict(final String table, final ContentValues values, final String whereClause, final String[] whereArgs, final int conflictAlgorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(final String table, final String whereClause, final String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public SQLiteStatement compileStatement(final String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        database.beginTransactionNonExclusive();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /** Closes the database; the helper that gave it out opens it again on its next request. */
    public void close() {
        database.close();
    }
}
