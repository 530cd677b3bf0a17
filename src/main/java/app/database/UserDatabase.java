package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import fensator.library.application.FensaTorApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Gateway to the user's own database: the signed-in user, the product accesses, bookmarks, the
 * saved module order and the modules opened lately. It is created empty on first use from the
 * schema in the asset fensaTorUser.sql, and opened with the empty passphrase (the main database
 * attaches it with KEY '').
 */
public final class UserDatabase extends SQLiteOpenHelper implements DatabaseGateway {
   public static final String NAME = "fensaTorUser.db";
   public final String passphrase = "";

   public UserDatabase(FensaTorApplication application) {
      super(application, NAME, null, 1);
   }

   /**
    * Makes sure the user database opens and holds its tables; a file that fails is deleted and
    * created again, which signs the user out. Returns null when the database is usable, else a
    * message. The receipt and the callback are those of the main database check.
    */
   public String checkSecondaryDatabase(String receipt, DatabaseCallback callback) throws IOException {
      try {
         rawQuery2("SELECT count(*) FROM user", null).close();
         return null;
      } catch (RuntimeException e) {
         Log.e("UserDatabase", "Recreating " + NAME, e);
         close();
         if (!SQLiteDatabase.deleteDatabase(FensaTorApplication.instance.getDatabasePath(NAME))) {
            throw new IOException("Couldn't recreate the user database");
         }
         rawQuery2("SELECT count(*) FROM user", null).close();
         return null;
      }
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      try (InputStream in = FensaTorApplication.instance.getAssets().open("fensaTorUser.sql")) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int length;
         while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
         }
         for (String statement : out.toString("UTF-8").split(";")) {
            String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!sql.isEmpty()) {
               db.execSQL(sql);
            }
         }
      } catch (IOException e) {
         throw new IllegalStateException("Missing schema of " + NAME, e);
      }
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   @Override
   public int toConflictValue(ConflictAlgorithm conflictAlgorithm) {
      switch (conflictAlgorithm) {
         case CONFLICT_ROLLBACK:
            return SQLiteDatabase.CONFLICT_ROLLBACK;
         case CONFLICT_ABORT:
            return SQLiteDatabase.CONFLICT_ABORT;
         case CONFLICT_FAIL:
            return SQLiteDatabase.CONFLICT_FAIL;
         case CONFLICT_IGNORE:
            return SQLiteDatabase.CONFLICT_IGNORE;
         case CONFLICT_REPLACE:
            return SQLiteDatabase.CONFLICT_REPLACE;
         default:
            return SQLiteDatabase.CONFLICT_NONE;
      }
   }

   @Override
   public SQLiteStatement compileStatement(String sql) {
      return getWritableDatabase(passphrase).compileStatement(sql);
   }

   @Override
   public void execSql(String sql) {
      getWritableDatabase(passphrase).execSQL(sql);
   }

   @Override
   public void runInTransactionNonExclusive(ModuleSaveCallback callback) {
      SQLiteDatabase db = getWritableDatabase(passphrase);
      db.beginTransactionNonExclusive();
      try {
         callback.execute();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   @Override
   public void runInTransaction(ModuleSaveCallback callback) {
      SQLiteDatabase db = getWritableDatabase(passphrase);
      db.beginTransaction();
      try {
         callback.execute();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   @Override
   public int deleteRows(String table, String whereClause, String[] whereArgs) {
      return getWritableDatabase(passphrase).delete(table, whereClause, whereArgs);
   }

   @Override
   public long insertWithConflict(String table, int conflictAlgorithm, ContentValues values) {
      return getWritableDatabase(passphrase).insertWithOnConflict(table, null, values, conflictAlgorithm);
   }

   @Override
   public Cursor rawQuery2(String query, String[] params) {
      return getReadableDatabase(passphrase).rawQuery(query, params);
   }

   @Override
   public int updateWithConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
      return getWritableDatabase(passphrase).updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
   }
}
