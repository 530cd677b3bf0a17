/*
 * Confirmation dialog for removing the bookmarks whose ids are in bookmarkIds. The button labelled
 * yes gets BookmarkRemoveListener kind 1, which deletes them, and the button labelled no gets kind
 * 0, which only cancels.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.ixrivan.vetanatomy.R;

public class BookmarkRemoveDialog extends AppCompatDialogFragment {
    /**
     * Nothing here sets this, so the caller must fill it before the yes button is tapped.
     */
    public long[] bookmarkIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps bookmarkIds, a plain field that is never saved to a Bundle,
        // across configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Without this, the retained dialog would be dismissed while its view is torn down during
        // a configuration change.
        if(dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.bookmark);
        alertDialog.setTitle(R.string.bookmark_confirm_remove);
        alertDialog.setNegativeButton(android.R.string.yes, new BookmarkRemoveListener(this, 1));
        alertDialog.setPositiveButton(android.R.string.no, new BookmarkRemoveListener(this, 0));
        return alertDialog.create();
    }
}
