/*
 * Dismisses the feedback dialog on click. The cancel button uses action 0 and the OK button shown
 * after a result uses 1, and both close the dialog the same way.
 */
package app.ui;

import android.view.View;

public final class FeedbackDismissClickListener implements View.OnClickListener {

    public final FeedbackDialogFragment fragment;
    public final int action;

    public FeedbackDismissClickListener(FeedbackDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                fragment.dismiss();
                break;
            default:
                fragment.dismiss();
        }
    }
}
