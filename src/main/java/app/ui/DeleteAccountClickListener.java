/*
 * Handles the two buttons of DeleteAccountFragment: action 0 asks for confirmation, and any other
 * action closes the fragment. Asking needs a network connection; offline, a warning dialog is
 * shown instead. Online, the fragment's confirmed flag is reset and a new two-option dialog is
 * stored in its delegate field and shown as a child fragment. ResponseCallback later reads that
 * delegate to update or dismiss it.
 */
package app.ui;

import android.view.View;

import app.dialog.TwoOptionDialog;
import fensator.library.application.FensaTorApplication;

import kotlin.jvm.internal.Intrinsics;

import net.ixrivan.vetanatomy.R;

public final class DeleteAccountClickListener implements View.OnClickListener {

    public final DeleteAccountFragment fragment;

    public final int action;

    public DeleteAccountClickListener(DeleteAccountFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final DeleteAccountFragment fragment2 = fragment;
                Intrinsics.checkParameterIsNotNull(fragment2, "this$0");
                if (!FensaTorApplication.isNetworkConnected()) {
                    WarningDialogFragment.showWarning(fragment2.requireActivity(), fragment2.getString(
                            R.string.no_internet_connexion), null);
                } else {
                    // Each confirm click starts from confirmed false and a fresh dialog, replacing
                    // any delegate left from an earlier attempt.
                    fragment2.confirmed = false;
                    fragment2.delegate = TwoOptionDialog.newInstance(fragment2.getString(
                            R.string.delete_confirmation), null,
                        fragment2.getString(R.string.yes),
                        fragment2.getString(R.string.no));
                    TwoOptionDialogFragment delegate = fragment2.delegate;
                    // Showing it on the child fragment manager makes this fragment its parent,
                    // which the dialog needs for its requireParentFragment call.
                    delegate.show(fragment2.getChildFragmentManager(), "TWO_OPTION_DIALOG_FRAGMENT_TAG");
                }
                break;
            }
            default: {
                final DeleteAccountFragment fragment2 = fragment;
                Intrinsics.checkParameterIsNotNull(fragment2, "this$0");
                fragment2.dismiss();
            }
        }
    }
}
