/*
 * Handles the login button of a LoginFragment. Without a network connection it only shows a toast.
 * Otherwise it clears the stored session preferences and checks that both fields are non-empty. If
 * they are, it shows a progress dialog that starts the login with the trimmed email and password.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import fensator.library.application.FensaTorApplication;

import app.support.UserSession;

import net.ixrivan.vetanatomy.R;

public final class LoginButtonClickListener implements View.OnClickListener
{
    public final LoginFragment owner;

    public LoginButtonClickListener(final LoginFragment _owner)
    {
        this.owner = _owner;
    }

    @Override
    public final void onClick(View view)
    {

        if (!FensaTorApplication.isNetworkConnected())
        {
            Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
            return;
        }

        // Preferences are cleared before validation, so even an attempt rejected for an empty
        // field drops the previous session.
        UserSession.clearPrefs();

        String email = this.owner.emailField.getText().toString();
        String password = this.owner.passwordField.getText().toString();

        // Emptiness is checked before trimming, so a field holding only spaces passes here and is
        // sent as an empty string.
        if (email.length() < 1)
        {
            this.owner.emailField.setError(this.owner.getString(R.string.msg_short_username));
        }
        else if (password.length() < 1)
        {
            this.owner.passwordField.setError(this.owner.getString(R.string.msg_short_password));
            Toast.makeText(FensaTorApplication.instance, this.owner.getString(R.string.msg_short_password), Toast.LENGTH_SHORT).show();
        }
        else
        {
            final LoginFragment.LoginProgressDialog dialog = new LoginFragment.LoginProgressDialog();
            dialog.show(this.owner.getFragmentManager(), "logging_progress_fragment");

            dialog.startLogin(email.trim(), password.trim(), null);
        }
    }
}
