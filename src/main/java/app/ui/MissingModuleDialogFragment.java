/*
 * Asks in a non-cancelable dialog whether a missing module should be downloaded, naming the module
 * in the title. onCreate reads the module name and code from the "bundle_module_name" and
 * "bundle_module_code" arguments. Each button gets a RetryClickListener built with this fragment
 * and code 1 or 0, which handles the answer. The instance is retained, so the fields survive
 * configuration changes.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import net.ixrivan.vetanatomy.R;

public class MissingModuleDialogFragment extends AppCompatDialogFragment {
    public static final int DEFAULT_CODE = 0;
    public String moduleName = null;
    public String moduleCode = null;

    public MissingModuleDialogFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps moduleName and moduleCode after the host activity is
        // recreated.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            this.moduleName = arguments.getString("bundle_module_name");
            this.moduleCode = arguments.getString("bundle_module_code");
        }
    }

    public void onDestroyView() {
        Dialog current = this.getDialog();
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on a configuration change, so it reappears afterwards.
        if (current != null && this.getRetainInstance()) {
            current.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the builder are non-cancelable, so the dialog cannot be closed
        // without an answer.
        this.setCancelable(false);
        app.ui.SubscriptionHandler dialogBuilder = new app.ui.SubscriptionHandler(this.getActivity());
        dialogBuilder.setCancelable(false);
        String moduleName = this.moduleName;
        String template = this.getString(R.string.missing_module_ask_if_download);
        // A null module name is formatted as the text "null".
        String formatted = String.format(template, moduleName);
        dialogBuilder.setTitle(formatted);
        app.ui.RetryClickListener yesListener = new app.ui.RetryClickListener(this, 1);
        int yesTextId = android.R.string.yes;
        // Yes sits in the builder's negative slot and no in the positive slot; the listener codes
        // 1 and 0, not the slot, tell the answers apart.
        dialogBuilder.setNegativeButton(yesTextId, yesListener);
        app.ui.RetryClickListener noListener = new app.ui.RetryClickListener(this, 0);
        int noTextId = android.R.string.no;
        dialogBuilder.setPositiveButton(noTextId, noListener);
        return dialogBuilder.createDialog();
    }
}
