package app.ui;

import android.view.View;

import java.util.Arrays;

import app.support.UserSession;

import net.ixrivan.vetanatomy.R;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CreateRequest;
import zendesk.support.Support;

/**
 * The feedback form's send button: the suggestion goes as a support request (Zendesk) whose
 * requester is the session's mail or the form's e-mail; ResponseCallback kind 1 shows the result
 * on the owner (FeedbackDialogFragment.showResult).
 */
public final class FeedbackSubmitClickListener implements View.OnClickListener {
    public final FeedbackDialogFragment owner;

    public FeedbackSubmitClickListener(FeedbackDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The button is only enabled while the form is valid; a tap on a stale state is checked
        // again here so an empty suggestion is never sent.
        owner.updateReportButton();
        if (!owner.reportButton.isEnabled()) {
            return;
        }
        String suggestion = owner.suggestEditText.getText().toString().trim();
        UserSession session = UserSession.getCurrent();
        String mail = session != null && session.mail != null
                ? session.mail : owner.emailEditText.getText().toString();
        owner.reportButton.setVisibility(View.GONE);
        owner.suggestEditText.setEnabled(false);
        owner.emailEditText.setEnabled(false);
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.savingStatusText.setText("");
        owner.savingStatusText.setVisibility(View.VISIBLE);

        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder().withEmailIdentifier(mail).build());
        CreateRequest request = new CreateRequest();
        request.setSubject(owner.getString(R.string.app_name) + " Android " + owner.getString(R.string.feedback));
        request.setDescription(owner.feedbackType == null ? suggestion : suggestion + "\n\n" + owner.feedbackType);
        request.setTags(Arrays.asList("feedback", "android"));
        Support.INSTANCE.provider().requestProvider().createRequest(request, new ResponseCallback(this, 1));
    }
}
