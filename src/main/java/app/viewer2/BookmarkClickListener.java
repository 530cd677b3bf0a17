/*
 * Handles one click in two ways, chosen by which constructor built the listener and recorded in
 * mode. Built from a viewer activity and a name, a click wraps the name and the three ids in a
 * Bookmark, opens a bookmark dialog for it and closes the activity's option popup. Built from a
 * structure card and a breadcrumb step, a click copies the step's ids into the card and starts a
 * fresh structure load task. target and value hold either the activity and name or the fragment
 * and step, and each branch casts them back to those types.
 */
package app.viewer2;

import app.ui.BookmarkDialogFragment;
import app.ui.StructureLoadTask;
import app.ui.BreadcrumbStep;
import app.ui.StructureCardFragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import bookmarks.Bookmark;
import app.analytics.Analytics;
import app.support.UserSession;

public final class BookmarkClickListener implements View.OnClickListener {
   /**
    * 0 for the bookmark path and 1 for the structure card path; onClick sends every value other
    * than 0 to the card path.
    */
   public final int mode;
   public final int structureId;
   public final int taxonId;
   public final int taId;
   public final Object target;
   public final Object value;

   public BookmarkClickListener(ViewerActivity activity, String name, int taxonId, int taId, int structureId) {
      this.mode = 0;
      this.target = activity;
      this.value = name;
      this.taxonId = taxonId;
      this.taId = taId;
      this.structureId = structureId;
   }

   public BookmarkClickListener(StructureCardFragment fragment, BreadcrumbStep state) {
      this.mode = 1;
      this.target = fragment;
      this.value = state;
      this.taxonId = state.taxonId;
      this.taId = state.taId;
      this.structureId = state.structureId;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         try {
            String name = (String)this.value;
            // A null name returns here, before the popup dismissal that follows the try block, so
            // the popup stays open in that case.
            if (name == null) {
               Toast.makeText(FensaTorApplication.instance, "Invalid bookmark!", Toast.LENGTH_SHORT).show();
               return;
            }

            // The structure, taxon and TA ids go in as strings. The module fields get fixed values.
            Bookmark bookmark = new Bookmark(name, UserSession.getCurrent().getUid(), "NO_MODULE", 0, "", 0, 0, 0, 0, 0, null, null, String.valueOf(this.structureId), String.valueOf(this.taxonId), String.valueOf(this.taId));
            FragmentManager fragmentManager = ((ViewerActivity)this.target).getSupportFragmentManager();
            BookmarkDialogFragment dialog = new BookmarkDialogFragment();
            dialog.bookmark = bookmark;
            dialog.defaultTitle = name;
            dialog.show(fragmentManager, "BookmarkDialog");
         } catch (Exception e) {
            e.printStackTrace();
            Analytics.reportException(e, "Couldn't save bookmark", false, String.valueOf(this.taxonId), -1);
            Toast.makeText(FensaTorApplication.instance, "Invalid bookmark!", Toast.LENGTH_SHORT).show();
         }

         ((ViewerActivity)this.target).optionPopup.dismiss();
         return;
      default: {
         StructureCardFragment fragment = (StructureCardFragment)this.target;
         fragment.structureId = this.structureId;
         fragment.taxonId = this.taxonId;
         fragment.taId = this.taId;
         // The card's ids are written before the new task is built from the card.
         AsyncTask loadTask = fragment.loadTask;
         // A task that is still pending or running gets cancelled, and a new one starts
         if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING || fragment.loadTask.getStatus() == AsyncTask.Status.PENDING)) {
            fragment.loadTask.cancel(true);
         }
         // The thread-pool executor lets this task run beside other AsyncTasks instead of queuing
         // behind them on the serial default executor.
         fragment.loadTask = (StructureLoadTask)(new StructureLoadTask(fragment)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
         return;
      }
      }
   }
}
