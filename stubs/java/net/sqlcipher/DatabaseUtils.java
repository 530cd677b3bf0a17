/*
 * Stand-in for net.sqlcipher.DatabaseUtils of SQLCipher for Android
 * (net.zetetic:android-database-sqlcipher), whose native libraries are built for Android, not for
 * the JVM. This stand-in hands on to android.database.DatabaseUtils. Only the members the app
 * calls are here.
 */
package net.sqlcipher;

/**
 * SQL helpers.
 */
public class DatabaseUtils {

    /** Quotes the value as an SQL string literal, doubling its single quotes. */
    public static String sqlEscapeString(final String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
