/*
 * Serves several buttons of the registration screen, with the action fixed by the mode given at
 * construction. Mode 0 switches to the login screen and closes this one. Mode 1 starts Google
 * sign-in, and mode 2 starts Facebook login asking for the email permission. Mode 3 closes the
 * screen, and any other value toggles password visibility. Both sign-in modes check the network
 * first and, when offline, only show a toast.
 */
package app.ui;

import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.facebook.login.LoginManager;

import fensator.library.application.FensaTorApplication;

import java.util.Collections;

import net.ixrivan.vetanatomy.R;

/**
 * On click - depends on case (value 0,1,2,3 or default)
 */
public final class RegisterScreenClickListener implements View.OnClickListener {

    public final int switchCaseValue;
    public final RegisterFragment fragment;

    public RegisterScreenClickListener(RegisterFragment fragment, int switchCaseValue) {
        this.switchCaseValue = switchCaseValue;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (switchCaseValue) {

            case 0:
                LoginFragment.show(fragment.getActivity());
                fragment.dismiss();
                break;

            case 1:
                if (!FensaTorApplication.isNetworkConnected()) {
                    Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The sign-in result comes back to the fragment's onActivityResult with request
                // code 6001.
                fragment.startActivityForResult(fragment.googleSignInClient.getSignInIntent(), 6001);
                break;

            case 2:
                if (!FensaTorApplication.isNetworkConnected()) {
                    Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, fragment.authCallback, Collections.singletonList("email"));
                }
                break;

            case 3:
                fragment.dismiss();
                break;

            default:
                // A visible password is plain text with the show icon.
                fragment.passwordVisible = !fragment.passwordVisible;
                if (fragment.passwordVisible) {

                    fragment.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    fragment.showPasswordIcon.setImageDrawable(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_point_show));

                } else {

                    // Adding TYPE_TEXT_VARIATION_PASSWORD to the text class masks the characters
                    // again.
                    fragment.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    fragment.showPasswordIcon.setImageDrawable(AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_point_hide));

                }

                // Resetting the input type can move the cursor, so the cursor is placed after the
                // last character and typing continues at the end.
                fragment.passwordEditText.setSelection(fragment.passwordEditText.getText().length());
        }
    }
}
