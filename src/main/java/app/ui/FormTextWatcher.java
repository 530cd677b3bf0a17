/*
 * Text watcher for a feedback form: each callback, before, during and after every edit, only asks
 * the fragment to refresh its report button and ignores the edit details.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class FormTextWatcher implements TextWatcher {
    public final FeedbackDialogFragment validator;

    public FormTextWatcher(FeedbackDialogFragment feedbackDialogFragment) {
        this.validator = feedbackDialogFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        validator.updateReportButton();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        validator.updateReportButton();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        validator.updateReportButton();
    }
}
