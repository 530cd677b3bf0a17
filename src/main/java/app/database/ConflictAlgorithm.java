package app.database;

/**
 * Library-neutral conflict choice; each gateway turns it into its library constant in
 * toConflictValue.
 */
public enum ConflictAlgorithm {

   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_NONE,
   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_ROLLBACK,
   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_ABORT,
   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_FAIL,
   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_IGNORE,
   /**
    * An SQLite constant for conflict algorithms.
    */
   CONFLICT_REPLACE
}
