/*
 * Handles the two buttons of the bookmark removal dialog. Kind 0 only cancels. Any other kind runs
 * TaskDispatcher mode 3 over dialog.bookmarkIds in a transaction on the cloud-service database.
 * When the host is a ModulesActivity, it then ends the action mode and refreshes the fragments
 * before closing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.database.DatabaseGateway;
import app.database.UserDatabase;
import app.viewer2.TaskDispatcher;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

public final class BookmarkRemoveListener
        implements DialogInterface.OnClickListener {
    public final int kind;
    public final BookmarkRemoveDialog dialog;

    public BookmarkRemoveListener(BookmarkRemoveDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                dialogInterface.cancel();
                return;
            default:
                // The next line casts the gateway to UserDatabase, so getCloudService must return
                // one; the same object is also handed to the task as its gateway.
                DatabaseGateway gateway = FensaTorApplication.getCloudService();
                ((UserDatabase) gateway).runInTransaction(new TaskDispatcher(dialog.bookmarkIds, gateway, 3));
                FragmentActivity activity = dialog.getActivity();
                // A dialog that is no longer attached has no activity; in that case only the
                // dialog is closed.
                if (activity != null && activity instanceof ModulesActivity) {
                    ModulesActivity modulesActivity = (ModulesActivity) activity;
                    modulesActivity.finishActionMode();
                    modulesActivity.refreshFragments();
                }
                dialogInterface.cancel();
                break;
        }
    }
}
