/*
 * Handles clicks on a structure card's bookmark controls, with the mode fixed by which constructor
 * built the listener: the one taking the String last sets action 0, the one taking it second sets
 * action 1. Action 0 points the card at the clicked structure, taxon, id and subtitle, cancels any
 * load still running or pending, and starts a new StructureLoadTask. Action 1 builds a Bookmark
 * from the stored ids and opens BookmarkDialogFragment so the user can save it. The name falls
 * back to the card's current subtitle when none was given.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import bookmarks.Bookmark;
import app.support.UserSession;
import fensator.library.application.FensaTorApplication;

public final class BookmarkClickListener implements View.OnClickListener {

    public final StructureCardFragment fragment;

    /**
     * 0 loads the structure on click; any other value opens the save dialog. Only the constructors
     * set it.
     */
    public final int action;

    public final String bookmarkName;

    public final int taId;

    public final int taxonId;

    public final int structureId;

    public BookmarkClickListener(StructureCardFragment fragment,
                          int structureId,
                          int taxonId,
                          int taId,
                          String bookmarkName) {
        action = 0;
        this.fragment = fragment;
        this.structureId = structureId;
        this.taxonId = taxonId;
        this.taId = taId;
        this.bookmarkName = bookmarkName;
    }

    public BookmarkClickListener(StructureCardFragment fragment,
                          String bookmarkName,
                          int structureId,
                          int taxonId,
                          int taId) {
        action = 1;
        this.fragment = fragment;
        this.bookmarkName = bookmarkName;
        this.structureId = structureId;
        this.taxonId = taxonId;
        this.taId = taId;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                StructureCardFragment fragment2 = this.fragment;
                int structureId = this.structureId;
                int taxonId = this.taxonId;
                int taId = this.taId;
                String name = this.bookmarkName;
                // StructureLoadTask is built from the fragment alone, so the clicked ids and name
                // are stored on the fragment before the task starts.
                fragment2.structureId = structureId;
                fragment2.taxonId = taxonId;
                fragment2.taId = taId;
                fragment2.subtitle = name;
                AsyncTask loadTask = fragment2.loadTask;
                // A click while a load is running or pending cancels it, and a new load starts for
                // the clicked structure.
                if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING
                        || fragment2.loadTask.getStatus() == AsyncTask.Status.PENDING)) {
                    fragment2.loadTask.cancel(true);
                }
                // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor. The task is kept on the
                // fragment so the next click can cancel it.
                fragment2.loadTask = (StructureLoadTask) new StructureLoadTask(fragment2)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                return;
            }
            default:
                try {
                    StructureCardFragment fragment2 = this.fragment;
                    String str = this.bookmarkName;
                    int structureId = this.structureId;
                    int taxonId = this.taxonId;
                    int taId = this.taId;
                    // Example: a listener made with a null name on a card whose subtitle is
                    // "Femur" saves the bookmark as "Femur". If both are null, the toast is shown
                    // and no dialog opens.
                    if (str == null) {
                        str = fragment2.subtitle;
                    }
                    if (str == null) {
                        Toast.makeText(FensaTorApplication.instance, "Invalid bookmark!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The three ids go into the last three string fields, and the module fields
                    // get "NO_MODULE" and zeros. A null current session here, or a detached
                    // fragment in the next line, throws and lands in the catch below.
                    Bookmark bookmark2 = new Bookmark(str, UserSession.getCurrent().getUid(), "NO_MODULE", 0, "",
                            0, 0, 0, 0, 0, null, null, String.valueOf(structureId),
                            String.valueOf(taxonId), String.valueOf(taId));
                    FragmentManager supportFragmentManager = fragment2.getActivity().getSupportFragmentManager();
                    BookmarkDialogFragment bookmarkDialogFragment = new BookmarkDialogFragment();
                    bookmarkDialogFragment.bookmark = bookmark2;
                    bookmarkDialogFragment.defaultTitle = str;
                    bookmarkDialogFragment.show(supportFragmentManager, "BookmarkDialog");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported with the structure id as context, and the user sees
                    // the same toast as for a missing name.
                    Analytics.reportException(e, "Couldn't save bookmark", false, String.valueOf(this.structureId), -1);
                    Toast.makeText(FensaTorApplication.instance, "Invalid bookmark!", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
