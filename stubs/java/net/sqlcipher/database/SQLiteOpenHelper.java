/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher). The real library's native libraries are built for
 * Android, not for the JVM, so this stand-in hands on to android.database.sqlite.SQLiteOpenHelper
 * (real SQLite under Robolectric). The passphrase is taken and not used: the files are plain
 * SQLite. Only the members the app calls are here.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens, creates and versions one database file, as android's SQLiteOpenHelper does (same file
 * under getDatabasePath(name), same onCreate / onUpgrade calls in a transaction, same cached
 * database, opened again after it was closed).
 */
public abstract class SQLiteOpenHelper {

    /** The android helper that does the work; it calls back onCreate and onUpgrade below. */
    private final android.database.sqlite.SQLiteOpenHelper helper;

    /** Wrapper of the android database the helper last gave out. */
    private SQLiteDatabase database;

    public SQLiteOpenHelper(final Context context, final String name, final android.database.sqlite.SQLiteDatabase.CursorFactory factory, final int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(final android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(final android.database.sqlite.SQLiteDatabase db, final int oldVersion, final int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * Returns the database opened for reading and writing.
     *
     * @param password the SQLCipher passphrase, not used
     */
    public synchronized SQLiteDatabase getWritableDatabase(final String password) {
        return wrap(helper.getWritableDatabase());
    }

    /**
     * Returns the database, opened for writing unless only reading is possible.
     *
     * @param password the SQLCipher passphrase, not used
     */
    public synchronized SQLiteDatabase getReadableDatabase(final String password) {
        return wrap(helper.getReadableDatabase());
    }

    /** Closes the database if it is open; the next request opens it again. */
    public synchronized void close() {
        helper.close();
        database = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** One wrapper per android database, so every caller gets the same object while it is open. */
    private synchronized SQLiteDatabase wrap(final android.database.sqlite.SQLiteDatabase db) {
        if ((database == null) || (database.database != db)) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
