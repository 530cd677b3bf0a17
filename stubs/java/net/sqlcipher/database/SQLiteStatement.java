/*
 * Stand-in for net.sqlcipher.database.SQLiteStatement of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher). The real library's native libraries are built for
 * Android, not for the JVM, so this stand-in hands on to android.database.sqlite.SQLiteStatement
 * (real SQLite under Robolectric). Only the members the app calls are here.
 */
package net.sqlcipher.database;

/**
 * A compiled statement with bound arguments, from {@link SQLiteDatabase#compileStatement}.
 */
public class SQLiteStatement {

    /** The android statement that does the work. */
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(final android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(final int index, final String value) {
        statement.bindString(index, value);
    }

    public void bindLong(final int index, final long value) {
        statement.bindLong(index, value);
    }

    public void execute() {
        statement.execute();
    }

    public void close() {
        statement.close();
    }
}
