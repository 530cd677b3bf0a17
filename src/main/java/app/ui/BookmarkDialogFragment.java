/*
 * Shows a dialog with one text field for naming a bookmark, prefilled with defaultTitle. The
 * caller sets bookmark and defaultTitle before the dialog is created. The button labelled OK
 * passes the field to BookmarkSaveClickListener, which saves the bookmark. The Cancel-labelled
 * button goes to DialogButtonClickListener.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import bookmarks.Bookmark;

public class BookmarkDialogFragment extends AppCompatDialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setRetainInstance(true);
        if (this.getContext() != null) {
            FensaTorApplication.applyLocale(this.getContext());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown during
        // a configuration change from dismissing the fragment.
        if (this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Must be set before OK is pressed, because the save listener writes this bookmark's title,
     * data and order.
     */
    public Bookmark bookmark = null;
    /**
     * Used as the prefilled text and the hint, and as the title when the field is left blank.
     */
    public String defaultTitle = null;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.fragment_bookmark_title, null, false);
        final AppCompatEditText titleInput = (AppCompatEditText) customView.findViewById(R.id.bookmark_edit_title);
        titleInput.setHint(this.defaultTitle);
        // Clearing and then appending leaves the cursor after the default title, ready for
        // editing.
        titleInput.setText("");
        titleInput.append(this.defaultTitle);
        String dialogTitle = this.getResources().getString(R.string.bookmark);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(dialogTitle);

        builder.setView(customView);
        // The save listener sits in the negative button slot, which carries the OK label, and the
        // Cancel label is on the positive slot.
        builder.setNegativeButton(android.R.string.ok, new BookmarkSaveClickListener(this, titleInput));
        builder.setPositiveButton(android.R.string.cancel, new DialogButtonClickListener(this, 2));
        return builder.create();
    }
}
