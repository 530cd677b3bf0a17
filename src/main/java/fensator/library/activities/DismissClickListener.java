/*
 * Dialog button handler that dismisses its dialog, for any button; unlike cancel, no cancel
 * listener runs.
 */
package fensator.library.activities;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
