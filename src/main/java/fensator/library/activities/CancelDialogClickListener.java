/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package fensator.library.activities;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
