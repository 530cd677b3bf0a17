package app.callbacks;

import androidx.fragment.app.Fragment;

import app.dialog.DialogAction;
import app.support.UserSession;
import app.ui.DeleteAccountFragment;
import app.ui.ResponseCallback;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.ixrivan.vetanatomy.R;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CreateRequest;
import zendesk.support.Support;

/**
 * A fragment's handler of a LiveData value. Kind 2 (DeleteAccountFragment) takes the button of
 * the two-option confirmation: yes sends the account deletion as a support request tagged
 * "account_deletion" under the session's name and mail (ResponseCallback kind 0 shows the
 * outcome); no closes the confirmation.
 */
public final class FragmentCallback implements Function1<Object, Unit> {
    public final Fragment fragment;
    public final int kind;

    public FragmentCallback(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object value) {
        DeleteAccountFragment owner = (DeleteAccountFragment) fragment;
        if (value == DialogAction.POSITIVE_ACTION) {
            // confirmed stays set while the request runs, so a second tap sends nothing more.
            if (owner.confirmed) {
                return Unit.INSTANCE;
            }
            owner.confirmed = true;
            owner.delegate.updateAction1State(true, false, "");
            UserSession session = UserSession.getCurrent();
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                    .withNameIdentifier(session.getName()).withEmailIdentifier(session.getMail()).build());
            CreateRequest request = new CreateRequest();
            request.setSubject(owner.getString(R.string.account_deletion_subject, owner.getString(R.string.app_name)));
            request.setDescription(owner.getString(R.string.account_deletion_body, session.getMail(), session.getUid()));
            request.setTags(Arrays.asList("account_deletion", "android"));
            Support.INSTANCE.provider().requestProvider().createRequest(request, new ResponseCallback(owner, 0));
        } else if (value == DialogAction.NEGATIVE_ACTION && owner.delegate != null) {
            owner.delegate.dismiss();
        }
        return Unit.INSTANCE;
    }
}
