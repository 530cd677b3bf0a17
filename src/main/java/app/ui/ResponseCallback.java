/*
 * Receives the result of a support Request through ZendeskCallback and routes it by type. With
 * type 0 the target is a DeleteAccountFragment; any other type means the target is a
 * FeedbackSubmitClickListener whose owner is the feedback dialog. For account deletion, an error
 * resets the confirmed flag, clears the first button's loading state, makes the dialog cancelable
 * again and shows a toast. Success shows RequestDeletionAccountFragment and closes both the
 * confirmation dialog and the deletion fragment. For feedback, both outcomes go to
 * FeedbackDialogFragment.showResult.
 */
package app.ui;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import kotlin.jvm.internal.Intrinsics;

import net.ixrivan.vetanatomy.R;
import zendesk.support.Request;

public final class ResponseCallback extends ZendeskCallback<Request> {

    public final int type;
    /**
     * Its class must match type, since both callbacks cast it without checking.
     */
    public final Object target;

    public ResponseCallback(Object target, int type) {
        super();
        this.type = type;
        this.target = target;

    }

    @Override
    public final void onError(ErrorResponse apiError) {
        switch (type) {
            case 0:
                DeleteAccountFragment fragment = (DeleteAccountFragment)target;
                fragment.confirmed = false;
                TwoOptionDialogFragment dialog = fragment.delegate;
                if(dialog == null){
                    Intrinsics.throwUninitializedPropertyAccessException("twoOptionDialogFragment");
                }
                // Restores the yes label, hides the spinner and lets the user close the dialog or
                // try again.
                dialog.updateAction1State(false, true, fragment.getString(R.string.yes));
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error_connecting_to_server), Toast.LENGTH_LONG).show();
                break;
            default:
                FeedbackDialogFragment.showResult(
                    ((FeedbackSubmitClickListener)target).owner,
                    false
                );
        }
    }

    @Override
    public final void onSuccess(Request result) {
        switch (type) {
            case 0:
                DeleteAccountFragment fragment = (DeleteAccountFragment)target;
                RequestDeletionAccountFragment deletionDialog = new RequestDeletionAccountFragment();
                // The notice is shown on the deletion fragment's own fragment manager, not its
                // child manager, so dismissing that fragment next does not remove the notice.
                deletionDialog.show(fragment.requireFragmentManager(), "REQUEST_DELETION_ACCOUNT_FRAGMENT_TAG");
                DialogFragment dialog = fragment.delegate;
                if(dialog == null){Intrinsics.throwUninitializedPropertyAccessException("twoOptionDialogFragment");}
                dialog.dismiss();
                fragment.dismiss();
                break;

            default:
                FeedbackDialogFragment.showResult(
                    ((FeedbackSubmitClickListener)target).owner,
                    true
                );
        }
    }
}
