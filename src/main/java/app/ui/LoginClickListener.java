/*
 * Handles every click on the login screen. Each instance is fixed to one action by the kind it was
 * built with, and the switch picks that action on each click. The Google and Facebook actions
 * check connectivity first and show a toast instead when offline. The sign-up link opens the
 * register dialog and then dismisses this one. The last branch opens the forgot-password page in a
 * browser.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.facebook.login.LoginManager;

import fensator.library.application.FensaTorApplication;

import java.util.Collections;

import net.ixrivan.vetanatomy.R;

/**
 * The login screen's clicks, by the kind each view passes: 0 sign-up link, 1 Google, 2 Facebook,
 * 3 close, 4 show or hide the password, 5 forgot password. The twin of RegisterScreenClickListener
 * (RegisterFragment).
 */
public final class LoginClickListener implements View.OnClickListener {

    public final LoginFragment fragment;
    /**
     * Chosen once at construction; the switch below reads it on every click.
     */
    public final int kind;

    public LoginClickListener(LoginFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                RegisterFragment.showRegisterDialog(fragment.getActivity());
                fragment.dismiss();
                break;

            case 1:
                if (!FensaTorApplication.isNetworkConnected()) {
                    Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result comes back to LoginFragment.onActivityResult under request code 6001.
                fragment.startActivityForResult(fragment.googleSignInClient.getSignInIntent(), 6001);
                break;

            case 2:
                if (!FensaTorApplication.isNetworkConnected()) {
                    Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
                } else {
                    // Asks only for the "email" read permission; the login outcome is delivered to
                    // the fragment's authCallback.
                    LoginManager.getInstance().logInWithReadPermissions(fragment, fragment.authCallback, Collections.singletonList("email"));
                }
                break;

            case 3:
                fragment.dismiss();
                break;

            case 4:
                // The flag is toggled first, and both the input type and the icon then follow its
                // new value.
                fragment.passwordVisible = !fragment.passwordVisible;
                if (fragment.passwordVisible) {
                    // Plain TYPE_CLASS_TEXT shows the characters. Adding the password variation
                    // masks them again.
                    fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    fragment.showPasswordIcon.setImageDrawable(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_point_show));
                } else {
                    fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    fragment.showPasswordIcon.setImageDrawable(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_point_hide));
                }
                // Moves the cursor back to the end of the text after the input type change.
                fragment.passwordField.setSelection(fragment.passwordField.getText().length());
                break;

            // Catches kind 5 and any other value outside 0 to 4.
            default:
                // The password is reset on the account site, in the browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.forgot_password_url)));
                try {
                    fragment.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(FensaTorApplication.instance, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
        }
    }
}
