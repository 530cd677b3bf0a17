/*
 * Lets the keyboard action key step through the login form, with one listener per field and kind
 * choosing its behaviour.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final LoginFragment owner;

    public LoginEditorActionListener(LoginFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Kind 0 moves focus to the password field on Next; any other kind submits the login on Go
    public boolean onEditorAction(TextView prompt, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (this.kind) {
            case 0:
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    this.owner.passwordField.requestFocus();
                    handled = true;
                }
                // Returning false for any other action lets the editor's default handling run.
                return handled;
            default:
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    // performClick runs the login button's own click listener, so Go submits
                    // exactly as a tap would.
                    this.owner.loginButton.performClick();
                    handled = true;
                }
                return handled;
        }
    }
}
