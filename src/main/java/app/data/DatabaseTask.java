/*
 * Runs one deferred database job chosen by mode. Modes 1 to 3 each update one row of the filter
 * table by _id. Every other mode streams a JSON array of translation rows into the translation
 * table through multi-row INSERT OR REPLACE statements, reports progress to a DatabaseCallback,
 * imports an optional second file through ContentFetcher, and then may set a module flag in
 * user_data from the current UserSession. The five Object fields hold different types per mode, so
 * the constructor chosen fixes what execute() later casts them to.
 */
package app.data;

import android.content.ContentValues;

import app.main.ResourceMappers;
import app.support.UserSession;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.content.ContentFetcher;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.DatabaseUtils;

import app.model.ProductAccess;

import app.database.ConflictAlgorithm;
import app.database.DatabaseCallback;
import app.database.DatabaseGateway;
import app.database.ModuleSaveCallback;

import unnamed.AccessLevel;

public final class DatabaseTask implements ModuleSaveCallback {
   /**
    * Selects the branch of execute() and toString(); the second constructor always sets 4, which
    * reaches the import branch.
    */
   public final int mode;
   public Object outputFile;
   public Object callback;
   public Object payload;
   public Object database;
   public int totalCount;

   /**
    * Used for the filter updates: callback holds the gateway, payload the new column values,
    * database the row id as text, and totalCount the conflict value passed on to
    * updateWithConflict. outputFile is not read by those branches.
    */
   public DatabaseTask(Object outputFile, DatabaseGateway callback, ContentValues payload, String database, int totalCount, int mode) {
      this.mode = mode;
      this.outputFile = outputFile;
      this.callback = callback;
      this.payload = payload;
      this.database = database;
      this.totalCount = totalCount;
   }

   /**
    * Used for the translation import: payload is the JSON file, database the gateway that runs the
    * SQL, totalCount the expected number of rows for progress, and outputFile an optional second
    * file, which may be null, imported afterwards with the same callback.
    */
   public DatabaseTask(DatabaseCallback callback, File payload, DatabaseGateway database, int totalCount, File outputFile) {
      this.mode = 4;
      this.callback = callback;
      this.payload = payload;
      this.database = database;
      this.totalCount = totalCount;
      this.outputFile = outputFile;
   }

   @Override
   public final void execute() {
      switch(this.mode) {
         case 1: {
            DatabaseGateway dbS = (DatabaseGateway)this.callback;
            ContentValues contentValues = (ContentValues)this.payload;
            // The id goes in as the single bind argument for the ?, so it is not spliced into the
            // SQL text.
            dbS.updateWithConflict("filter", contentValues, "_id=?", new String[]{(String)this.database}, this.totalCount);
            break;
         }
         case 2: {
            DatabaseGateway dbS = (DatabaseGateway)this.callback;
            ContentValues contentValues = (ContentValues)this.payload;
            dbS.updateWithConflict("filter", contentValues, "_id=?", new String[]{(String)this.database}, this.totalCount);
            break;
         }
         case 3: {
            DatabaseGateway dbS = (DatabaseGateway)this.callback;
            ContentValues contentValues = (ContentValues)this.payload;
            dbS.updateWithConflict("filter", contentValues, "_id=?", new String[]{(String)this.database}, this.totalCount);
            break;
         }
         default:
            // Progress starts at 0 before parsing; this file only covers 0 to 50, as later reports
            // are halved.
            if (this.callback != null) {
               ((DatabaseCallback)this.callback).onResult(0);
            }

            int totalRows = 0;
            int batchCount = 0;
            int lastProgress = 0;
            StringBuilder sb = null;

            try {
               JsonFactory factory = new JsonFactory();
               JsonParser parser = factory.createParser((File)this.payload);

               try {
                  Integer ixrivanKey = null;
                  Integer langId = null;
                  String value = null;
                  String normalized = null;
                  Integer translated = null;
                  JsonToken token = parser.nextToken();
                  // The whole file must be one top-level array; anything else fails before a
                  // single row is read.
                  if (token != JsonToken.START_ARRAY) {
                     throw new JsonParseException("Invalid start token : " + token.asString(), parser.getCurrentLocation());
                  }

                  while(true) {
                     token = parser.nextToken();
                     // Ends the outer loop at the closing bracket of the top-level array; any
                     // token other than an int, a string, an array start or that closing bracket
                     // is rejected.
                     if (token != JsonToken.VALUE_NUMBER_INT && token != JsonToken.VALUE_STRING && token != JsonToken.START_ARRAY) {
                        if (token != JsonToken.END_ARRAY) {
                           throw new JsonParseException("Invalid end token : " + token.asString(), parser.getCurrentLocation());
                        }
                        break;
                     }

                     // Clearing the five slots per row makes a short row fail the missing checks
                     // below instead of reusing the previous row's values.
                     ixrivanKey = null;
                     langId = null;
                     value = null;
                     normalized = null;
                     translated = null;
                     ++totalRows;
                     int index = 0;
                     JsonToken curToken = null;

                     // Each row is a positional array: key, language, value, normalized, translated
                     while((curToken = parser.nextToken()) != JsonToken.END_ARRAY && curToken != null) {
                        switch(index) {
                           case 0:
                              ixrivanKey = parser.getIntValue();
                              break;
                           case 1:
                              langId = parser.getIntValue();
                              break;
                           case 2:
                              value = parser.getText();
                              break;
                           case 3:
                              normalized = parser.getText();
                              break;
                           case 4:
                              translated = parser.getIntValue();
                              // Resetting to -1 makes the ++ below return to 0, so positions wrap:
                              // in a row of seven elements the sixth and seventh overwrite the key
                              // and language read at positions 0 and 1.
                              index = -1;
                        }

                        ++index;
                     }

                     ++batchCount;
                     // Any failed check throws, is wrapped as a RuntimeException below, and stops
                     // the import before the pending statement is executed.
                     if (ixrivanKey == null) {
                        throw new JsonParseException("Missing ixrivan_key", parser.getCurrentLocation());
                     }

                     if (langId == null) {
                        throw new JsonParseException("Missing lang_id", parser.getCurrentLocation());
                     }

                     if (value == null) {
                        throw new JsonParseException("Missing value", parser.getCurrentLocation());
                     }

                     // Strings are turned into quoted SQL literals because they are spliced into
                     // the statement text; the three integers are appended as plain numbers.
                     String valueString = DatabaseUtils.sqlEscapeString(value);
                     if (normalized == null) {
                        throw new JsonParseException("Missing normalized", parser.getCurrentLocation());
                     }

                     if (translated == null) {
                        throw new JsonParseException("Missing translated", parser.getCurrentLocation());
                     }

                     String normalizeString = DatabaseUtils.sqlEscapeString(normalized);
                     // Rows are inserted in batches of 500 through one multi-row statement
                     if (batchCount > 499 && sb != null) {
                        ((DatabaseGateway)this.database).execSql(sb.toString());
                        // Trace: row 1 opens the statement and row 500 lifts batchCount to 500,
                        // flushing rows 1 to 499; the reset to 1 counts row 500, which then opens
                        // the next statement, so every flushed batch holds 499 rows.
                        batchCount = 1;
                        sb = null;
                        // totalRows already counts the current, unwritten row. Example: 1000 rows
                        // seen of a totalCount of 4000 gives 25, reported as 12 by integer
                        // halving. A totalCount of 0 makes the quotient infinite and Math.round
                        // returns Integer.MAX_VALUE.
                        int progress = Math.round((float)totalRows / (float)this.totalCount * 100.0F);
                        // Only a changed percentage is reported, so consecutive batches within the
                        // same percent send nothing.
                        if (lastProgress != progress) {
                           lastProgress = progress;
                           if (this.callback != null) {
                              ((DatabaseCallback)this.callback).onResult(progress / 2);
                           }
                        }
                     }

                     if (sb == null) {
                        // No column list is given, so SQLite fills the table's columns in their
                        // declared order; the AS names are labels only and the five values must
                        // stay in that order. Each later row joins through UNION ALL as one more
                        // positional SELECT.
                        sb = new StringBuilder("INSERT OR REPLACE INTO translation SELECT ");
                        sb.append(ixrivanKey);
                        sb.append(" AS ixrivan_key,");
                        sb.append(langId);
                        sb.append(" AS lang_id,");
                        sb.append(valueString);
                        sb.append(" AS value,");
                        sb.append(normalizeString);
                        sb.append(" AS normalized,");
                        sb.append(translated);
                        sb.append(" AS translated");
                     } else {
                        sb.append(" UNION ALL SELECT ");
                        sb.append(ixrivanKey);
                        sb.append(",");
                        sb.append(langId);
                        sb.append(",");
                        sb.append(valueString);
                        sb.append(",");
                        sb.append(normalizeString);
                        sb.append(",");
                        sb.append(translated);
                     }
                  }
               } finally {
                  try {
                     // Closing errors are swallowed so they cannot mask an exception thrown by the
                     // parsing loop.
                     parser.close();
                  } catch (Exception e) {
                  }

               }

               // Flushes the final partial batch, which the size check above never reaches; an
               // empty array leaves sb null and writes nothing.
               if (sb != null) {
                  ((DatabaseGateway)this.database).execSql(sb.toString());
               }

               // The second file is imported after this file's last rows, so its rows replace
               // them.
               if (this.outputFile != null) {
                  ContentFetcher.importFile((File)this.outputFile, (DatabaseCallback)this.callback);
               }
            } catch (Exception e) {
               // Checked parser and I/O errors become unchecked, so the session check and
               // user_data write below run only after both imports finish.
               throw new RuntimeException(e);
            }

            UserSession session = UserSession.getCurrent();
            // True when the access level computed for the current session has ordinal 2.
            boolean logged = AccessLevel.ordinal(UserSession.computeAction(session)) == 2;
            boolean bodyDissect = false;
            boolean human = false;
            boolean pathology = false;

            // Entries and their type may be null and are skipped; types with ordinals 5, 6 and 7
            // each set one flag.
            for(ProductAccess productAccess : (ArrayList<ProductAccess>)session.loadProductAccess()) {
               if (productAccess != null && productAccess.type != null) {
                  switch(productAccess.type.ordinal()) {
                     case 5:
                        pathology = true;
                        break;
                     case 6:
                        human = true;
                        break;
                     case 7:
                        bodyDissect = true;
                     default:
                        break;
                  }
               }
            }

            // Any one of the four conditions is enough; the row is written with the replace
            // conflict algorithm.
            if (logged || bodyDissect || human || pathology) {
               DatabaseGateway db = (DatabaseGateway)this.database;
               ContentValues contentValues = new ContentValues(2);
               contentValues.put("key", "module");
               contentValues.put("value", "true");
               db.insertWithConflict("user_data", db.toConflictValue(ConflictAlgorithm.CONFLICT_REPLACE), contentValues);
            }
      }

   }

   @Override
   public final String toString() {
      // Only mode 0 prints the five fields on separate labelled lines, with outputFile last; every
      // other mode, including the import mode 4, falls back to Object.toString.
      switch(this.mode) {
         case 0:
            StringBuilder sb = ResourceMappers.concat1(200, "<<\n mode: ");
            sb.append(this.callback);
            sb.append("\n ecLevel: ");
            sb.append(this.payload);
            sb.append("\n version: ");
            sb.append(this.database);
            sb.append("\n maskPattern: ");
            sb.append(this.totalCount);
            if (this.outputFile == null) {
               sb.append("\n matrix: null\n");
            } else {
               sb.append("\n matrix:\n");
               sb.append(this.outputFile);
            }

            sb.append(">>\n");
            return sb.toString();
         default:
            return super.toString();
      }
   }
}
