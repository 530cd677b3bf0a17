package app.database;

/**
 * The body of a database transaction.
 */
public interface ModuleSaveCallback {
    void execute();
}
