package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Access to one of the application's databases.
 */
public interface DatabaseGateway {
   
   /**
    * Turns the enum into the int expected by insertWithConflict and updateWithConflict.
    */
   int toConflictValue(ConflictAlgorithm _conflictAlgorithm);

   SQLiteStatement compileStatement(String _s);

   void execSql(String _s);

   /**
    * Same commit rule as runInTransaction, but the transaction is begun non-exclusively.
    */
   void runInTransactionNonExclusive(ModuleSaveCallback _moduleSaveCallback);
   
   int deleteRows(String _table, String _whereClause, String[] _whereArgs);
   
   /**
    * Runs the provided action within a transaction; the changes are committed only if the action completes without an exception.
    * @param _moduleSaveCallback : action to run
    */
   void runInTransaction(ModuleSaveCallback _moduleSaveCallback);
   
   long insertWithConflict(String _table, int _conflictAlgorithm, ContentValues _values);
   
   /**
    * The caller owns the returned cursor and must close it.
    */
   Cursor rawQuery2(String _query, String[] _params);
   
   int updateWithConflict(String _table, ContentValues _values, String _whereClause, String[] _whereArgs, int _conflictAlgorithm);
}
