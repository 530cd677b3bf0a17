/*
 * Confirm handler for ModulesActivity's exit dialog. It starts ModulesActivity with an "exit"
 * extra and the clear-top flag, then finishes the dialog's host activity. It holds the dialog
 * fragment so that activity can be reached at click time.
 */
package fensator.library.activities;

import android.content.DialogInterface;
import android.content.Intent;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final ModulesActivity.ConfirmExitDialog fragment;

    public ExitClickListener(ModulesActivity.ConfirmExitDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ModulesActivity.ConfirmExitDialog exitDialog = this.fragment;
        Intent intent = new Intent(exitDialog.getActivity(), ModulesActivity.class);
        // Clear-top removes the activities above an existing ModulesActivity instead of stacking a
        // new instance on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exit", true);
        exitDialog.startActivity(intent);
        exitDialog.getActivity().finish();
    }

}
