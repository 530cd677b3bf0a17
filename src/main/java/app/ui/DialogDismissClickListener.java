package app.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Closes its dialog: kind 0 the close icon, kind 1 the back button (RequestDeletionAccountFragment).
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final DialogFragment fragment;
    public final int kind;

    public DialogDismissClickListener(DialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
