package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.database.DatabaseGateway;
import app.database.UserDatabase;
import app.viewer2.TaskDispatcher;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

/**
 * Serves both dialog buttons. Value 0 only cancels. Any other value deletes the dialog's
 * bookmarkIds in one transaction, refreshes a modules host and then cancels.
 */
public final class BookmarkRemoveListener
        implements DialogInterface.OnClickListener {
    public final int dispatcherInit;
    public final BookmarkRemoveDialog dialog;

    public BookmarkRemoveListener(BookmarkRemoveDialog Dialog, int i) {
        dispatcherInit = i;
        dialog = Dialog;
    }

    public final void onClick(DialogInterface dialog1, int i1) {
        switch (dispatcherInit) {
            case 0:
                dialog1.cancel();
                return;
            default:
                DatabaseGateway gateway = FensaTorApplication.getCloudService();
                ((UserDatabase) gateway).runInTransaction(new TaskDispatcher(dialog.bookmarkIds, gateway, 3));
                FragmentActivity activity = dialog.getActivity();
                if (activity != null && activity instanceof ModulesActivity) {
                    ModulesActivity m_activity = (ModulesActivity) activity;
                    m_activity.finishActionMode();
                    m_activity.refreshFragments();
                }
                dialog1.cancel();
                break;
        }
    }
}
