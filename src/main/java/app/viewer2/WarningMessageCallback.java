/*
 * When the module listener delivers a message string, it is shown in a PatchNoteFragment dialog if
 * it parses as a non-empty JSON array. The raw string, not the parsed array, goes into the
 * dialog's arguments under warning_message.
 */
package app.viewer2;

import app.ui.PatchNoteFragment;

import android.os.Bundle;

import fensator.library.activities.ModulesActivity;

import org.json.JSONArray;
import org.json.JSONException;

import app.download.ModuleListener;

public final class WarningMessageCallback implements ModuleListener {
    public final ModulesActivity activity;

    public WarningMessageCallback(ModulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModuleReady(String messageStr) {
        ModulesActivity mainAc = this.activity;
        // No dialog is shown once the activity's state is saved, since showing a fragment dialog
        // then would throw.
        if (!mainAc.getSupportFragmentManager().isStateSaved()) {
            try {
                // Text that does not parse as a JSON array is ignored, and no dialog appears.
                JSONArray messageArr = new JSONArray(messageStr);
                if (messageArr.length() > 0) {
                    androidx.fragment.app.FragmentManager fragment_manager = mainAc.getSupportFragmentManager();
                    // The tag lookup keeps a second dialog from opening while one with this tag is
                    // already shown.
                    if (fragment_manager.findFragmentByTag("MessagesDialogFragment") == null) {
                        PatchNoteFragment listOfWarningMessageDialogFragment = new PatchNoteFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("warning_message", messageStr);
                        listOfWarningMessageDialogFragment.setArguments(bundle);
                        listOfWarningMessageDialogFragment.show(fragment_manager, "MessagesDialogFragment");
                    }
                }
            } catch (JSONException ignored) {}
        }
    }
}
