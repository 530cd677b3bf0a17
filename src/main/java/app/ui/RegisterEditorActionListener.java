/*
 * Handles keyboard actions on the register screen's fields. A listener built with action 0 moves
 * focus to the password field on Next. Any other action value submits through the register button
 * on Go.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class RegisterEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Fixed at construction: 0 selects the Next handling, and any other value selects the Go
     * handling.
     */
    public final int action;
    public final RegisterFragment host;

    public RegisterEditorActionListener(RegisterFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Stays false for any IME action the branch does not expect, so the editor's default
        // handling still runs.
        boolean result = false;
        switch (this.action) {
            case 0:
                // The keyboard Next key moves focus to the password field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    this.host.passwordEditText.requestFocus();
                    result = true;
                }
                break;
            default:
                // Go submits through the register button.
                // Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    this.host.registerButton.performClick();
                    result = true;
                }
                break;
        }

        return result;
    }
}
