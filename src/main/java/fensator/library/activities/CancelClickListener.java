/*
 * Dialog button handler that cancels its dialog, whichever button was pressed, so the dialog's
 * cancel listener runs.
 */
package fensator.library.activities;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
