/*
 * Loads the distinct non-null values of one table column from the application's database, as
 * strings, when constructed.
 */
package app.support;

import android.database.Cursor;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;

import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;

public final class DistinctValues {
   public final String table;
   public final String column;
   public final ArrayList distinctValues;
   public ArrayList items;

   public DistinctValues(String table, String column) {
      this.table = table;
      this.column = column;
      DatabaseGateway database = FensaTorApplication.getDatabase();
      // Table and column are spliced into the SQL text, so they must be plain identifiers that the
      // cursor reports under the same column name.
      String query = "SELECT DISTINCT " + column + " FROM " + table;
      Cursor cursor = ((SqlCipherGateway)database).rawQuery2(query, null);
      this.distinctValues = new ArrayList();
      int indexColumn = cursor.getColumnIndex(column);

      while (cursor.moveToNext()) {
         // Null values are skipped; the rest are read as strings whatever their stored type.
         if (!cursor.isNull(indexColumn)) {
            this.distinctValues.add(cursor.getString(indexColumn));
         }
      }

      cursor.close();
   }
}
