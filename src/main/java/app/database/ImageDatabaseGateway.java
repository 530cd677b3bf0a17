/*
 * Keeps the image database file in step with a copy bundled in the app's assets, and serves
 * queries, writes and transactions on it through the DatabaseGateway methods. checkImageDatabase
 * runs first: it compares the stored "database_image_version" preference with 48 and copies the
 * asset over a missing or failing file. For an older file it first renames it to a temporary
 * database, opened through the second constructor, so module versions in the old and new copies
 * can be compared before the old copy is deleted.
 */
package app.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;


import app.analytics.Analytics;
import app.cache.CacheConfig;


import app.support.ModuleFiles;

import app.viewer2.TaskDispatcher;

import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Used to check and load the image database
 */

public final class ImageDatabaseGateway extends SQLiteOpenHelper implements DatabaseGateway {
   
   /**
    * ImageDatabaseGateway constructor
    *
    * @param _fensaTorApplication : application context
    */
   public ImageDatabaseGateway(final FensaTorApplication _fensaTorApplication) {
      // The version 48 here matches the threshold and the stored value in checkImageDatabase, so
      // changing one without the others would make every call migrate again or never migrate.
      super(_fensaTorApplication, "fensaTor_images.db", null, 48);
   }
   
   @Override
   public int toConflictValue(final ConflictAlgorithm _conflictAlgorithm) {
      // CONFLICT_NONE falls to the default branch, and a null argument throws NullPointerException
      // at the switch.
      final int value;
      switch (_conflictAlgorithm) {
         case CONFLICT_ROLLBACK:
            value = SQLiteDatabase.CONFLICT_ROLLBACK;
            break;
         case CONFLICT_ABORT:
            value = SQLiteDatabase.CONFLICT_ABORT;
            break;
         case CONFLICT_FAIL:
            value = SQLiteDatabase.CONFLICT_FAIL;
            break;
         case CONFLICT_IGNORE:
            value = SQLiteDatabase.CONFLICT_IGNORE;
            break;
         case CONFLICT_REPLACE:
            value = SQLiteDatabase.CONFLICT_REPLACE;
            break;
         default:
            value = SQLiteDatabase.CONFLICT_NONE;
            break;
      }
      return value;
   }

   @Override
   public SQLiteStatement compileStatement(final String _s) {
      return getWritableDatabase("").compileStatement(_s);
   }

   /**
    * Returns null on every normal return; a failure that escapes the internal catch, such as the
    * file still existing in the replacement step, comes out as IOException.
    */
   public String checkImageDatabase(String uid, DatabaseCallback event) throws IOException {
      String info;
      final File databaseFile = FensaTorApplication.instance.getDatabasePath("fensaTor_images.db");
      boolean updatedb;
      info = databaseFile.getAbsolutePath();
      final SharedPreferences preferences = FensaTorApplication.getPreferences();
      // Defaults to 0 when nothing was stored, so an existing file with no recorded version takes
      // the migration branch.
      final int version = preferences.getInt("database_image_version", 0);
      if (!databaseFile.exists()) {
         updatedb = true;
         info = databaseFile.getAbsolutePath();
      } else {
         try {
            // Migration: a stored version of 47, for example, renames the current file to the
            // temporary name, installs a fresh asset copy, and carries over the state of modules
            // whose version did not change.
            if (version < 48) {
               final File databaseFileTemp = FensaTorApplication.instance.getDatabasePath("fensaTor_images_temp.db");
               // When renameTo returns false, the else branch reports and throws, and the catch
               // below falls back to a full replacement.
               final boolean result = databaseFile.renameTo(databaseFileTemp);
               if (result) {
                  databaseFile.delete();
                  if (databaseFile.exists()) {
                     throw new Exception("Couldn't update database");
                  }
                  // Opens and closes this helper's connection before the asset bytes are written,
                  // so none of its handles stays open on the path being rewritten.
                  getWritableDatabase("").close();
                  final InputStream is = FensaTorApplication.instance.getAssets().open("fensator_images.db");
                  final OutputStream os = new FileOutputStream(databaseFile);
                  final byte[] buffer = new byte[2048];
                  int length;
                  // Copies in 2048-byte chunks until read returns -1, and each write uses only the
                  // length actually read.
                  while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                     os.write(buffer, 0, length);
                  }
                  os.flush();
                  os.close();
                  is.close();
                  getWritableDatabase("");
                  // The previous image database, renamed to the temporary file
                  final ImageDatabaseGateway helper = new ImageDatabaseGateway(FensaTorApplication.instance, 0);
                  final int currentVersion = CacheConfig.version;
                  // Only rows with downloaded != 0 are read, so modules never downloaded in the
                  // old copy are skipped below; if one code has several versions, HashMap.put
                  // keeps the last row read.
                  final Cursor cursor = helper.rawQuery2("SELECT DISTINCT module_ixrivan_code, version FROM image WHERE downloaded != 0", null);
                  final HashMap<String, Integer> moduleCacheMap = new HashMap<>();
                  while (cursor.moveToNext()) {
                     moduleCacheMap.put(cursor.getString(cursor.getColumnIndex("module_ixrivan_code")), cursor.getInt(cursor.getColumnIndex("version")));
                  }
                  cursor.close();
                  final Cursor curs = rawQuery2("SELECT DISTINCT module_ixrivan_code, version FROM image", null);
                  final HashMap<String, Integer> table = new HashMap<>();
                  while (curs.moveToNext()) {
                     table.put(curs.getString(curs.getColumnIndex("module_ixrivan_code")), curs.getInt(curs.getColumnIndex("version")));
                  }
                  curs.close();
                  final ArrayList<String> moduleIdentifiers = new ArrayList<>();
                  final ArrayList<String> identifiers = new ArrayList<>();
                  // For each module of the new copy that was downloaded in the old one: new 5
                  // against old 3 marks its files for deletion, equal versions go to identifiers,
                  // and new 3 against old 5 throws IllegalStateException, which the catch turns
                  // into a full replacement.
                  for (final Map.Entry<String, Integer> entry : table.entrySet()) {
                     if (moduleCacheMap.containsKey(entry.getKey())) {
                        final Integer integer = moduleCacheMap.get(entry.getKey());
                        if (entry.getValue() > integer) {
                           moduleIdentifiers.add(entry.getKey());
                           Objects.toString(entry.getValue());
                        } else if (entry.getValue() < integer) {
                           Log.e("ImageDatabaseGateway", "Module : " + entry.getKey() + " was version : " + integer + " and need to be : " + entry.getValue() + " ???? WTF");
                           throw new IllegalStateException("Module can't go back ! Only Marty and Doc can do that !");
                        } else {
                           identifiers.add(entry.getKey());
                        }
                     }
                  }
                  // Files of modules whose version rose are deleted before the state of the
                  // unchanged modules is carried over.
                  for (final String module : moduleIdentifiers) {
                     ModuleFiles.deleteModule(module, false);
                  }
                  // filterModules receives the temporary helper, so the helper is closed and the
                  // temporary file deleted only after this call and the transaction that follows.
                  final ArrayList<String> iterator = CacheConfig.filterModules(helper, identifiers);
                  final TaskDispatcher runnable = new TaskDispatcher(this, iterator, 2);
                  // If the dispatcher throws, the transaction is not marked successful and the
                  // exception reaches the catch below.
                  runInTransaction(runnable);
                  helper.close();
                  databaseFileTemp.delete();
                  final SharedPreferences.Editor editor = preferences.edit();
                  // Recording 48 here makes the next call take the plain open branch.
                  editor.putInt("database_image_version", 48);
                  editor.commit();
               } else {
                  Analytics.recordError(new IOException("Can't rename ImageDatabase"), "Can't rename ImageDatabase", "None");
                  throw new Exception("Can't rename ImageDatabase");
               }
            } else {
               getWritableDatabase("");
            }
            final int currentVersion = CacheConfig.version;
            // Probe: if the image table is missing or the file cannot be opened, the exception
            // sends control to the catch, which requests a full replacement.
            final Cursor cursor2 = rawQuery2("SELECT * FROM image", null);
            cursor2.close();
            updatedb = false;
         } catch (Exception e) {
            info = databaseFile.getAbsolutePath();
            updatedb = true;
         }
      }
      // A full replacement keeps nothing from the previous file: it deletes it, confirms it is
      // gone, copies the asset, reopens it and records 48.
      if (updatedb) {
         databaseFile.delete();
         if (databaseFile.exists()) {
            // Unlike the migration branch, this exception is not caught and reaches the caller.
            throw new IOException("Couldn't update database");
         }
         getWritableDatabase("").close();
         final InputStream is2 = FensaTorApplication.instance.getAssets().open("fensator_images.db");
         final OutputStream os2 = new FileOutputStream(databaseFile);
         final byte[] buffer2 = new byte[2048];
         int length2;
         while ((length2 = is2.read(buffer2, 0, buffer2.length)) != -1) {
            os2.write(buffer2, 0, length2);
         }
         os2.flush();
         os2.close();
         is2.close();
         getWritableDatabase("");
         final SharedPreferences.Editor editor2 = preferences.edit();
         editor2.putInt("database_image_version", 48);
         editor2.commit();
         info = null;
      } else {
         info = null;
      }
      return info;
   }

   @Override
   public void execSql(final String s) {
      getReadableDatabase("").execSQL(s);
   }

   /**
    * endTransaction runs in finally, so an exception from execute skips setTransactionSuccessful,
    * rolls back the callback's changes and still propagates.
    */
   @Override
   public void runInTransactionNonExclusive(final ModuleSaveCallback _moduleSaveCallback) {
      final SQLiteDatabase db = getWritableDatabase("");
      db.beginTransactionNonExclusive();
      try {
         _moduleSaveCallback.execute();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   @Override
   public int deleteRows(final String table, final String whereClause, final String[] whereArgs) {
      final SQLiteDatabase db = getWritableDatabase("");
      return db.delete(table, whereClause, whereArgs);
   }

   @Override
   public void onCreate(final SQLiteDatabase _sqLiteDatabase) {
      // Nothing to do at table creation
   }

   /**
    * Schema changes are handled by checkImageDatabase through the stored version preference, so
    * this hook does nothing.
    */
   @Override
   public void onUpgrade(final SQLiteDatabase _sqLiteDatabase, final int _oldVersion, final int _newVersion) {
   }

   /**
    * Also begins a non-exclusive transaction, whereas SqlCipherGateway.runInTransaction begins an
    * exclusive one.
    */
   @Override
   public void runInTransaction(final ModuleSaveCallback _moduleSaveCallback) {
      final SQLiteDatabase db = getWritableDatabase("");
      db.beginTransactionNonExclusive();
      try {
         _moduleSaveCallback.execute();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }
   
   @Override
   public long insertWithConflict(final String table, final int conflictAlgorithm, final ContentValues values) {
      final SQLiteDatabase db = getWritableDatabase("");
      // The int should come from toConflictValue; the null-column hack is null.
      return db.insertWithOnConflict(table, null, values, conflictAlgorithm);
   }
   
   @Override
   public Cursor rawQuery2(final String query, final String[] params) {
      final SQLiteDatabase db = getReadableDatabase("");
      // The caller must close the returned cursor, as checkImageDatabase does after each query.
      return db.rawQuery(query, params);
   }
   
   @Override
   public int updateWithConflict(final String table, final ContentValues values, final String whereClause, final String[] whereArgs, final int conflictAlgorithm) {
      final SQLiteDatabase db = getWritableDatabase("");
      return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
   }

   /**
    * Opens the temporary copy of the image database.
    *
    * @param _fensaTorApplication : application context
    * @param _temporary : selects this constructor
    */
   public ImageDatabaseGateway(final FensaTorApplication _fensaTorApplication, final int _temporary) {
      // Opens the temporary name that checkImageDatabase renames the old file to, with the same
      // version 48.
      super(_fensaTorApplication, "fensaTor_images_temp.db", null, 48);
   }
}
