/*
 * Validates the registration form and, when it passes, starts registration. The checks run in
 * order and the first failure ends the click: network, email, each password rule, then the terms
 * box. On success it opens a registering progress dialog with the credentials as arguments and
 * attaches a RegisterTask to it. It then creates a BillingHelper whose SubscriptionQueryListener
 * receives the same dialog.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import app.support.BillingHelper;

import fensator.library.application.FensaTorApplication;

import java.util.regex.Pattern;

import net.ixrivan.vetanatomy.R;

/**
 * On click - validates the form and creates an instance of {@link LoginFragment.RegisterProgressDialog}
 */
public final class RegisterClickListener implements View.OnClickListener {

    public final RegisterFragment fragment;

    public RegisterClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Without a connection, only a toast is shown and no field is checked.
        if (!FensaTorApplication.isNetworkConnected()) {
            Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
        } else {
            RegisterFragment fragment = this.fragment;
            String email = fragment.emailEditText.getText().toString();
            String password = fragment.passwordEditText.getText().toString();

            // An empty field and a malformed address show the same field error. The address is
            // trimmed before matching, so surrounding spaces do not fail the pattern.
            if (email.length() < 1) {
                fragment.emailEditText.setError(fragment.getString(R.string.msg_short_email));
                return;
            } else {
                email = email.trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    fragment.emailEditText.setError(fragment.getString(R.string.msg_short_email));
                    return;
                }
            }

            // minimum 10 characters, minimum one upper case, minimum one number and minimum one special character.
            if (password.length() < 10) {
                Toast.makeText(fragment.getContext(), fragment
                        .getString(R.string.msg_short_password), Toast.LENGTH_SHORT).show();
                return;
            }

            // Each character scan stops at its first match. For example, "Abcdefghi1!" (11
            // characters) finds an upper-case letter at index 0 and a digit at index 9.
            boolean uppercase = false;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isUpperCase(password.charAt(i))) {
                    uppercase = true;
                    break;
                }
            }
            if (!uppercase) {
                Toast.makeText(fragment.getContext(), fragment
                        .getString(R.string.msg_short_password), Toast.LENGTH_SHORT).show();
                return;
            }

            boolean number = false;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isDigit(password.charAt(i))) {
                    number = true;
                    break;
                }
            }
            if (!number) {
                Toast.makeText(fragment.getContext(), fragment
                        .getString(R.string.msg_short_password), Toast.LENGTH_SHORT).show();
                return;
            }

            // Any character outside ASCII letters and digits counts as special, including spaces
            // and accented letters. find() needs only one such character anywhere in the password.
            Pattern compile = Pattern.compile("[^A-Za-z0-9]");
            if (!compile.matcher(password).find()) {
                Toast.makeText(fragment.getContext(), fragment
                        .getString(R.string.msg_short_password), Toast.LENGTH_SHORT).show();
                return;
            }

            //Terms not accepted
            if (!fragment.termsCheckBox.isChecked()) {
                // An unchecked terms box gets a red tint instead of a message, while the checked
                // state keeps the grey colour. Button tint lists need API 21, so on older devices
                // there is no visible cue and the click simply stops.
                int myRed = ContextCompat.getColor(fragment.getContext(), R.color.drawRed);
                int myColor = ContextCompat.getColor(fragment.getContext(), R.color.light_grey_600);
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}   // checked
                };
                int[] colors = new int[]{
                        myRed,
                        myColor
                };
                ColorStateList cs = new ColorStateList(states, colors);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment.termsCheckBox.setButtonTintList(cs);
                }
                return;
            }

            String username = email.trim();
            String password2 = email.trim();

            // The dialog receives username, password and email as arguments, and username and
            // email both hold the trimmed address.
            LoginFragment.RegisterProgressDialog registerDialog = new LoginFragment.RegisterProgressDialog();
            Bundle arguments = new Bundle();
            arguments.putString("username", username);
            arguments.putString("password", password);
            arguments.putString("email", password2);
            registerDialog.setArguments(arguments);
            registerDialog.show(fragment.getFragmentManager(), "registering_progress_fragment");

            // The callback is set after show(). show() commits the fragment transaction without
            // running it at once, so the dialog is not yet attached at this point.
            registerDialog.registerCallback = new RegisterTask(registerDialog);

            // The helper instance is not stored; only its SubscriptionQueryListener holds a
            // reference to the dialog.
            new BillingHelper(FensaTorApplication.instance, new SubscriptionQueryListener(registerDialog), new EmptyCallback());
        }
    }
}
