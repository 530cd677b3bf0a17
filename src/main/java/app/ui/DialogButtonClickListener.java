/*
 * Routes the buttons of an app-links alert dialog by action. Action 0 opens a store page through
 * an ACTION_VIEW intent, action 1 dismisses the fragment, and any other value cancels the dialog.
 * Actions 0 and 1 cast the stored fragment to AppLinksAlertDialogFragment, so they need one.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDialogFragment;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener{

    public final AppCompatDialogFragment activity;

    public final int action;

    public DialogButtonClickListener(AppCompatDialogFragment activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK starts the store page in a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.example.app"));
                ((AppLinksAlertDialogFragment)activity).startActivity(intent);
                break;

            case 1:
                ((AppLinksAlertDialogFragment)activity).dismiss();
                break;
        
            default:
                dialogInterface.cancel();
                break;
                     
        }
    }
}
