/*
 * Shows a cancelable alert with the platform alert title and an app message, offering cancel and
 * update buttons whose clicks go to DialogButtonClickListener with action codes 1 and 0. The
 * fragment is retained across activity recreation, and its view teardown clears the dialog's
 * dismiss message first.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.ixrivan.vetanatomy.R;

public class AppLinksAlertDialogFragment extends AppCompatDialogFragment {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation; onDestroyView depends on
        // getRetainInstance() being true before it clears the dismiss message.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (this.getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message means the retained dialog's dismissal during view
            // teardown does not send it.
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        String title = getString(android.R.string.dialog_alert_title);
        String message = getString(R.string.anatomy_app_links_alert_message);

        // The cancel button uses action 1 and
        // the update button uses action 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, new DialogButtonClickListener(this, 1));
        builder.setPositiveButton(R.string.update, new DialogButtonClickListener(this, 0));

        return builder.create();
    }
}
