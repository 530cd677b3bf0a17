/*
 * Manages the app's main database, opened through SQLCipher with a passphrase built in the
 * constructor, and serves the DatabaseGateway operations on it. checkDatabase runs first: it tests
 * the file and the stored "database_version" preference against 42. When they fail it replaces the
 * file from the bundled asset and runs a TaskDispatcher on it, then asks shouldCheckModules
 * whether to fetch content over the network with the current user session. Its result is null when
 * no message is needed and a user-facing message otherwise.
 */
package app.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import app.analytics.Analytics;

import app.model.ResponsePayload;

import app.content.ContentFetcher;

import app.support.UserSession;

import app.viewer2.TaskDispatcher;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ixrivan.vetanatomy.R;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Gateway to the encrypted main database.
 */

public final class SqlCipherGateway extends SQLiteOpenHelper implements DatabaseGateway {

   /**
    * Used by every open in this class except the close step in checkDatabase's replacement path.
    */
   public final String passphrase;
   
   /**
    * SqlCipherGateway constructor
    *
    * @param _fensaTorApplication : application context
    */
   public SqlCipherGateway(FensaTorApplication _fensaTorApplication) {
      // Version 42 must match the threshold and the value written in checkDatabase.
      super(_fensaTorApplication, "fensaTor.db", null, 42);
      char[] chars = new String(Base64.decode ("hp8OrDZy82GHaubO4iTk", Base64.NO_PADDING)).toCharArray();
      // The passphrase is the decoded reversed string
      passphrase = new String(Base64.decode(new StringBuilder("hp8OrDZy82GHaubO4iTk").reverse().toString(), Base64.NO_PADDING));
   }

   @Override
   public int toConflictValue(final ConflictAlgorithm _conflictAlgorithm) {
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

   public String checkDatabase(final String uid, final DatabaseCallback callback) throws IOException {
      final File databaseFile = FensaTorApplication.instance.getDatabasePath("fensaTor.db");
      databaseFile.getAbsolutePath();
      final SharedPreferences preferences = FensaTorApplication.getPreferences();
      final int version = preferences.getInt("database_version", 0);
      String info = null;
      boolean updatedb;
      // A missing preference reads as 0, so a file with no recorded version is replaced.
      if (databaseFile.exists() && version >= 42) {
         try {
            // Probe: a wrong passphrase, an unreadable file or a missing module table throws here,
            // and the catch requests replacement.
            getWritableDatabase(passphrase);
            final Cursor cursor = rawQuery2("SELECT _id,ixrivan_code FROM module", null);
            cursor.close();
            updatedb = false;
         } catch (Exception e) {
            databaseFile.getAbsolutePath();
            updatedb = true;
         }
      } else {
         databaseFile.getAbsolutePath();
         updatedb = true;
      }
      if (updatedb) {
         databaseFile.delete();
         if (databaseFile.exists()) {
            throw new IOException("Couldn't update database");
         }
         // The helper's connection is opened and closed before the asset bytes overwrite the file;
         // the reopen with passphrase afterwards is the handle later calls use.
         getWritableDatabase("").close();
         final InputStream is = FensaTorApplication.instance.getAssets().open("fensator.db");
         final OutputStream os = new FileOutputStream(databaseFile);
         final byte[] buffer = new byte[2048];
         int length;
         while ((length = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, length);
         }
         os.flush();
         os.close();
         is.close();
         getWritableDatabase(passphrase);
         final SharedPreferences.Editor editor = preferences.edit();
         editor.putInt("database_version", 42);
         editor.commit();
         // The cast requires FensaTorApplication.getDatabase() to return a SqlCipherGateway; the
         // dispatcher runs in an exclusive transaction that rolls back if it throws.
         final DatabaseGateway gateway = FensaTorApplication.getDatabase();
         final TaskDispatcher runnable = new TaskDispatcher(1, this, gateway);
         ((SqlCipherGateway) gateway).runInTransaction(runnable);
      }
      final UserSession userSession = UserSession.getCurrent();
      final DatabaseGateway db = FensaTorApplication.getDatabase();
      // Runs whether or not a replacement happened; when shouldCheckModules is false the method
      // returns null.
      if (shouldCheckModules(db, userSession)) {
         try {
            if (FensaTorApplication.isNetworkConnected()) {
               final String token = userSession.token;
               // An empty token is passed to the fetch as null.
               final String sessionToken = token.isEmpty() ? null : token;
               userSession.save();
               final ResponseResult result = ContentFetcher.fetch(sessionToken, uid, callback);
               // On failure the session is logged out and the message is result.body, unless
               // payload and its message are both non-null, in which case payload.message is used.
               if (!result.success) {
                  UserSession.logout(true);
                  info = result.body;
                  final ResponsePayload payload = result.payload;
                  if ((payload != null) && (payload.message != null)) {
                     info = payload.message;
                  }
                  Analytics.report(result.error, "None", -1);
               }
            } else {
               // Offline: no fetch happens and the localized no-connection string is returned.
               info = FensaTorApplication.instance.getString(R.string.no_internet_connexion);
            }
         } catch (final Exception e) {
            final String description = e.getMessage();
            // Messages longer than 40 characters are cut to their first 30: a 50-character message
            // keeps 30, a 40-character one stays whole, and null gives "DBCheck: null".
            Analytics.reportError(e, "DBCheck: " + (((description != null) && (description.length() > 40)) ? description.substring(0, 30) : description), false, "None", -1);
            info = "Unknown error";
         }
      }
      return info;
   }

   @Override
   public void execSql(final String s) {
      getReadableDatabase(passphrase).execSQL(s);
   }

   @Override
   public void runInTransactionNonExclusive(final ModuleSaveCallback _moduleSaveCallback) {
      final SQLiteDatabase db = getWritableDatabase(passphrase);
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
      final SQLiteDatabase db = getWritableDatabase(passphrase);
      return db.delete(table, whereClause, whereArgs);
   }

   @Override
   public void onCreate(final SQLiteDatabase _sqLiteDatabase) {
      // Nothing to do at table creation
   }

   @Override
   public void onUpgrade(final SQLiteDatabase _sqLiteDatabase, final int _oldVersion, final int _newVersion) {
      // Acts only when _oldVersion exceeds _newVersion; an upgrade leaves the file as is, and
      // checkDatabase replaces it when the stored preference is below 42.
      if (_oldVersion > _newVersion) {
         // On downgrade the database file is deleted
         Log.e("DatabaseGateway", "REMOVING OLD database : fensaTor.db v" + _oldVersion + " => v" + _newVersion);
         FensaTorApplication.instance.getDatabasePath("fensaTor.db").delete();
      }
   }
   
   @Override
   public void runInTransaction(final ModuleSaveCallback _moduleSaveCallback) {
      final SQLiteDatabase db = getWritableDatabase(passphrase);
      // Exclusive, unlike runInTransactionNonExclusive; an exception from execute skips
      // setTransactionSuccessful, so endTransaction rolls the changes back and the exception
      // propagates.
      db.beginTransaction();
      try {
         _moduleSaveCallback.execute();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }
   
   @Override
   public long insertWithConflict(final String table, final int conflictAlgorithm, final ContentValues values) {
      final SQLiteDatabase db = getWritableDatabase(passphrase);
      return db.insertWithOnConflict(table, null, values, conflictAlgorithm);
   }
   
   /**
    * The caller closes the cursor; checkDatabase and shouldCheckModules close theirs right after
    * reading.
    */
   @Override
   public Cursor rawQuery2(final String query, final String[] params) {
      final SQLiteDatabase db = getReadableDatabase(passphrase);
      return db.rawQuery(query, params);
   }
   
   @Override
   public int updateWithConflict(final String table, final ContentValues values, final String whereClause, final String[] whereArgs, final int conflictAlgorithm) {
      final SQLiteDatabase db = getWritableDatabase(passphrase);
      return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
   }

   /**
    * True when the module flag is not "true" or some anatomical_point rows have taxon_id -1, and
    * also AccessLevel.codeOf(deviceCheck) equals 2; a flag of "true" with a count of 0 gives false
    * whatever the code.
    */
   public static boolean shouldCheckModules(final DatabaseGateway db, final UserSession _userSession) {
      final Cursor cursor = db.rawQuery2("SELECT value FROM user_data WHERE key = ?", new String[]{"module"});
      String hasModules = null;
      // No row leaves hasModules null, and "true".equals(null) is false, so a missing flag counts
      // as not loaded.
      if (cursor.moveToNext()) {
         hasModules = cursor.getString(0);
      }
      cursor.close();
      final boolean moduleTableNotLoaded = !"true".equals(hasModules);
      // The second query uses the application's database cast to SqlCipherGateway, not the db
      // argument.
      final SqlCipherGateway dbGateway = (SqlCipherGateway) FensaTorApplication.getDatabase();
      final Cursor cursor1 = dbGateway.rawQuery2("SELECT count(*) FROM anatomical_point WHERE taxon_id = -1", null);
      // count(*) always yields one row, so the result of moveToNext is not checked before getInt.
      cursor1.moveToNext();
      final boolean notExcluded = cursor1.getInt(0) != 0;
      cursor1.close();
      return (moduleTableNotLoaded || notExcluded) && unnamed.AccessLevel.codeOf(_userSession.deviceCheck) == 2;
   }
}
