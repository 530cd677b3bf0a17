/*
 * Shows a feedback form with a message field, plus an email field when the current session has no
 * mail. Each text change runs updateReportButton, which enables the report button only when the
 * message is not blank and any visible email is a valid address. The report button hands off to
 * FeedbackSubmitClickListener. When the request ends, ResponseCallback calls showResult, which
 * hides the progress bar, shows success or a connection error, and turns the report button into an
 * OK button that dismisses the dialog. The instance is retained across configuration changes, and
 * the feedback type travels in the arguments.
 */
package app.ui;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import app.support.UserSession;
import net.ixrivan.vetanatomy.R;

public final class FeedbackDialogFragment extends DialogFragment {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public Button cancelButton;
    public TextView titleTextView = null;
    public TextView savingStatusText = null;
    public TextView emailLabel = null;
    public AppCompatEditText suggestEditText = null;
    public AppCompatEditText emailEditText = null;
    public ProgressBar progressBar = null;
    public Button reportButton = null;


    public String feedbackType;

    /**
     * Static and given the fragment so ResponseCallback can call it from outside. It needs
     * onCreateView to have run, since every view field it touches is set there.
     */
    public static void showResult(
            FeedbackDialogFragment fragment, boolean status) {
        fragment.progressBar.setVisibility(View.GONE);
        if (status) {
            fragment.savingStatusText.setText(fragment.getContext().getResources().getString(R.string.feedback_success));
        } else {
            fragment.savingStatusText.setText(fragment.getContext().getResources().getString(R.string.error_connecting_to_server));
        }
        fragment.reportButton.setVisibility(View.VISIBLE);
        fragment.reportButton.setText(android.R.string.ok);
        fragment.reportButton.setOnClickListener(new FeedbackDismissClickListener(fragment, 1));
        // Re-anchors the report button's container below the status text, so the OK button sits
        // under the result message instead of its old place.
        RelativeLayout relativeLayout = (RelativeLayout) fragment.reportButton.getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.text_saving_suggest);
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * The framework uses this no-argument constructor when it recreates the fragment.
     */
    public FeedbackDialogFragment() {
    }

    public FeedbackDialogFragment(String feedbackType) {
        Bundle arguments = new Bundle();
        arguments.putString("feedbackType", feedbackType);
        setArguments(arguments);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // feedbackType comes from the arguments, so a form restored after the process was
        // recreated has it too; a retained instance keeps it across configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            this.feedbackType = getArguments().getString("feedbackType");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.feedback_dialog_fragment, viewGroup, false);
        this.titleTextView = (TextView) inflate.findViewById(R.id.title_fragment);
        this.emailLabel = (TextView) inflate.findViewById(R.id.text_email);
        this.suggestEditText = (AppCompatEditText) inflate.findViewById(R.id.edit_text_suggest);
        this.emailEditText = (AppCompatEditText) inflate.findViewById(R.id.edit_text_email);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress_save);
        this.savingStatusText = (TextView) inflate.findViewById(R.id.text_saving_suggest);
        this.cancelButton = (Button) inflate.findViewById(R.id.button_cancel);
        this.reportButton = (Button) inflate.findViewById(R.id.button_report);
        this.titleTextView.setText(getContext().getResources().getString(R.string.feedback));
        this.suggestEditText.setHint(getContext().getResources().getString(R.string.feedback));
        // A session with a mail hides the email field, which also drops the field from the check
        // in updateReportButton.
        UserSession session = UserSession.getCurrent();
        if (session != null && session.mail != null) {
            this.emailEditText.setVisibility(View.GONE);
        }
        this.reportButton.setOnClickListener(new FeedbackSubmitClickListener(this));
        this.cancelButton.setOnClickListener(new FeedbackDismissClickListener(this, 0));
        // Called once before any typing so the empty form starts with the button disabled.
        updateReportButton();
        // One watcher serves both fields, so editing either re-runs the full check.
        FormTextWatcher formTextWatcher = new FormTextWatcher(this);
        this.emailEditText.addTextChangedListener(formTextWatcher);
        this.suggestEditText.addTextChangedListener(formTextWatcher);
        return inflate;
    }

    public final void updateReportButton() {
        Boolean valueOf;
        // True when the message is missing or blank; for example "   " trims to an empty string
        // and counts as blank.
        Boolean valueOf2 = !(suggestEditText.getText() != null && !suggestEditText.getText().toString().equals("") && !suggestEditText.getText().toString().trim().equals(""));
        // True when the visible email field is blank or fails Patterns.EMAIL_ADDRESS. A hidden
        // field never blocks the button.
        if (emailEditText.getVisibility() == View.VISIBLE) {
            valueOf = !(emailEditText.getText() != null && !emailEditText.getText().toString().equals("") && !emailEditText.getText().toString().trim().equals("") && Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches());
        } else {
            valueOf = false;
        }
        // Either flag disables the button and greys it. Only when both are false is it enabled
        // with the active background.
        if (valueOf2 || valueOf) {
            reportButton.setClickable(false);
            reportButton.setEnabled(false);
            reportButton.setActivated(false);
            reportButton.setBackgroundResource(R.drawable.btn_disable_grey);
            return;
        }
        reportButton.setClickable(true);
        reportButton.setEnabled(true);
        reportButton.setActivated(true);
        reportButton.setBackgroundResource(R.drawable.btn_login_mtrl);
    }
}
