/*
 * Saves a new module ordering, held as a map from module id to sort position. Mode 0 updates
 * sort_order on existing rows of the module table and fails on a constraint conflict. Any other
 * mode writes one ModuleSave row per module, keyed by its catalog code, and replaces an earlier
 * row for that code.
 */
package app.ui;

import android.content.ContentValues;
import android.util.SparseIntArray;

import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.database.ModuleSaveCallback;

import fensator.library.application.FensaTorApplication;

public final class ModuleSaveTask implements ModuleSaveCallback {

    public final int switchCaseValue;
    public final SparseIntArray order;
    public final DatabaseGateway db;

    public ModuleSaveTask(SparseIntArray order, DatabaseGateway db, int switchCaseValue) {
        this.switchCaseValue = switchCaseValue;
        this.order = order;
        this.db = db;
    }


    @Override
    public void execute() {
        switch (switchCaseValue) {
            case 0:
                ContentValues values = new ContentValues();
                // One ContentValues is reused, and each pass overwrites its single sort_order
                // entry. For an entry 12 → 3, the update sets sort_order = 3 on the row with _id
                // 12.
                for (int i = 0; i < order.size(); i++) {
                    int moduleId = order.keyAt(i);
                    values.put("sort_order", order.get(moduleId));
                    String where = "_id=?";
                    db.updateWithConflict("module", values, where, new String[]{String.valueOf(moduleId)}, db.toConflictValue(ConflictAlgorithm.CONFLICT_FAIL));
                }
                break;

            default:
                for (int i = 0; i < order.size(); i++) {
                    int moduleId = order.keyAt(i);
                    String moduleCode = FensaTorApplication.getCatalogCode(moduleId);
                    int sortOrder = order.get(moduleId);
                    ContentValues v = new ContentValues(2);
                    v.put("ixrivan_code", moduleCode);
                    v.put("sort_order", sortOrder);
                    db.insertWithConflict("ModuleSave", db.toConflictValue(ConflictAlgorithm.CONFLICT_REPLACE), v);
                }
                break;
        }
    }
}
