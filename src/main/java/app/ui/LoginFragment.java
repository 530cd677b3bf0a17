/*
 * Shows a full-screen login dialog with email and password entry, Google and Facebook sign-in, and
 * links to registration and password reset. Nested dialogs run the login and registration and
 * report their results. onCreate shows a waiting view, then builds the Google client and the
 * Facebook callback, and starts billing setup when the Play Store is installed; when it is not,
 * onCreate clears the waiting state at once. A Google result arriving in onActivityResult opens a
 * LoginProgressDialog and starts a login with the account's ID token. Each progress dialog keeps
 * its result so a recreated view can show it again. On success, each progress dialog dismisses the
 * account-related fragments by tag and notifies the activity.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.analytics.Analytics;
import app.support.AuthAction;
import app.support.BillingHelper;
import app.support.ResultCallback2;
import app.support.UserSession;
import fensator.library.activities.CancelClickListener;
import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import net.ixrivan.vetanatomy.R;

public class LoginFragment extends AppCompatDialogFragment {

    // Views
    public AppCompatEditText emailField = null;
    /**
     * Like the other view fields, this stays null until onCreateView finds it in the inflated
     * layout.
     */
    public AppCompatEditText passwordField = null;
    public ImageView showPasswordIcon = null;
    public Button loginButton = null;
    public TextView forgotPasswordText = null;
    public TextView signInText = null;
    public RelativeLayout googleLoginContainer = null;
    /**
     * This stays null when the Play Store is absent, because onCreate builds it only when
     * isPlayStoreInstalled() is true.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Created in onCreate and registered with the LoginManager singleton together with a
     * FacebookLoginCallback for this fragment.
     */
    public CallbackManager authCallback;

    public boolean passwordVisible = false;

    // Waiting View (When Starting Google Client)
    public View waitingView;
    /**
     * refreshVisibility shows exactly one of contentView and waitingView. Both are assigned
     * together in onCreateView.
     */
    public View contentView;
    /**
     * onCreate sets this to true at its start. It resets it to false there only when the Play
     * Store is missing.
     */
    public boolean isWaiting = false;

    /**
     * Adds at most one login dialog. If a fragment is already registered under LOGIN_FRAGMENT_TAG,
     * nothing happens, so repeated calls never stack dialogs. The progress dialogs below look up
     * this same tag to dismiss the login dialog.
     */
    public static void show(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment loginFragment = fm.findFragmentByTag("LOGIN_FRAGMENT_TAG");
        if (loginFragment == null) {
            LoginFragment fragment = new LoginFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginFragmentTheme);
            fragment.show(fm, "LOGIN_FRAGMENT_TAG");
        }
    }

    @Override
    public int getTheme() {
        // DialogFragment builds its dialog with getTheme(), so this FullScreenDialog style is what
        // the dialog uses, whatever theme setStyle was given in show().
        return R.style.FullScreenDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            // Removes the title bar before any content is set. ADJUST_RESIZE shrinks the window
            // while the keyboard is open, which keeps the fields and buttons reachable.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View rootView = inflater.inflate(R.layout.fragment_log_in, container, false);
        contentView = rootView.findViewById(R.id.content);
        waitingView = rootView.findViewById(R.id.waiting_progress);

        ImageView closeIcon = rootView.findViewById(R.id.close_icon);
        // Each clickable view passes its own number to LoginClickListener: 0 for the sign-in text,
        // 1 for Google, 2 for Facebook, 3 for close, 4 for show password and 5 for forgot
        // password.
        closeIcon.setOnClickListener(new LoginClickListener(this, 3));

        emailField = rootView.findViewById(R.id.email_edit_text);
        // NEXT on the email field moves on to the password field, and GO on the password field
        // submits. The two fields pass ids 0 and 1 to LoginEditorActionListener.
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailField.setOnEditorActionListener(new LoginEditorActionListener(this, 0));
        passwordField = rootView.findViewById(R.id.password_edit_text);
        showPasswordIcon = rootView.findViewById(R.id.show_password);
        showPasswordIcon.setOnClickListener(new LoginClickListener(this, 4));
        passwordField.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this, 1));
        loginButton = rootView.findViewById(R.id.button_login_ixrivan);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        forgotPasswordText = rootView.findViewById(R.id.forgot_password_text);
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the text and keeps the paint flags that were
        // already set.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(new LoginClickListener(this, 5));
        signInText = rootView.findViewById(R.id.text_sign_in_ixrivan);
        signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInText.setOnClickListener(new LoginClickListener(this, 0));
        googleLoginContainer = rootView.findViewById(R.id.google_login_container);

        // Disable Google Login Button and Google Login if there is no Play Store install
        if (FensaTorApplication.isPlayStoreInstalled()) {
            googleLoginContainer.setOnClickListener(new LoginClickListener(this, 1));
        } else {
            googleLoginContainer.setVisibility(View.GONE);
            // The field is null whenever the Play Store is absent, which matches
            // googleSignInClient staying null in onCreate.
            googleLoginContainer = null;
        }

        RelativeLayout facebookLoginContainer = rootView.findViewById(R.id.facebook_login_container);
        facebookLoginContainer.setOnClickListener(new LoginClickListener(this, 2));

        // Apply the current waiting state to the newly created views.
        refreshVisibility();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // refreshVisibility does nothing while waitingView is null, which is the case before the
        // first onCreateView.
        super.onAttach(context);
        // Set Visibility
        refreshVisibility();
    }

    /**
     * At this point, we should initialize the Google Sign in client
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the Google client, the callback manager and the waiting flag
        // across configuration changes. onDestroyView clears the dismiss message because of this.
        setRetainInstance(true);

        // Waiting to set up google client !
        isWaiting = true;
        // onCreate runs before onCreateView, so no views exist yet and this call does nothing. The
        // waiting flag is applied when onCreateView calls refreshVisibility.
        refreshVisibility();

        // Don't Start Google login session if there is no Play Store on Device
        if (FensaTorApplication.isPlayStoreInstalled()) {
            // Starts from DEFAULT_SIGN_IN and adds the email and profile scopes before the client
            // is built.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestEmail();
            builder.requestProfile();
            GoogleSignInOptions gso = builder.build();

            // Configure Google Sign In
            googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }

        // Facebook callback
        authCallback = CallbackManager.Factory.create();
        // Facebook login results that pass through authCallback go to a FacebookLoginCallback
        // holding this fragment.
        LoginManager.getInstance().registerCallback(authCallback, new FacebookLoginCallback(this));

        // Billing is only set up when the Play Store is available
        if (FensaTorApplication.isPlayStoreInstalled()) {
            // Each of BillingHelper's two listener slots gets its own PlayStoreSetupListener2
            // bound to this fragment. In this method, the waiting state is cleared directly only
            // in the else branch.
            new BillingHelper(FensaTorApplication.instance, new PlayStoreSetupListener2(this), new PlayStoreSetupListener2(this));
        } else {
            isWaiting = false;
            refreshVisibility();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than 6001 are handed only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        // Google sign in request
        if (requestCode == 6001) {

            Status defaultStatus = Status.RESULT_INTERNAL_ERROR;
            GoogleSignInResult googleSignInResult;
            // A null intent, or one without an account, gives a result with no account, and a
            // missing status falls back to defaultStatus. Whenever an account is present,
            // Status.RESULT_SUCCESS is used and any status extra is ignored.
            if (data == null) {
                googleSignInResult = new GoogleSignInResult(null, defaultStatus);
            } else {
                Status resultStatus = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount resultAccount = data.getParcelableExtra("googleSignInAccount");
                if (resultAccount == null) {
                    googleSignInResult = new GoogleSignInResult(null, resultStatus != null ? resultStatus : defaultStatus);
                } else {
                    googleSignInResult = new GoogleSignInResult(resultAccount, Status.RESULT_SUCCESS);
                }
            }
            // For example, with no intent the status is RESULT_INTERNAL_ERROR and there is no
            // account, so the code skips to the log line.
            Status status = googleSignInResult.getStatus();

            // Login goes ahead only when status.getStatusCode() is at most zero and an account
            // exists. Every other case falls through to the log line below.
            if (status.getStatusCode() <= 0) {
                GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
                if (acct != null) {
                    // When offline, only a toast is shown and the method returns, so no error is
                    // logged.
                    if (!FensaTorApplication.isNetworkConnected()) {
                        Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored session preferences are cleared before the progress dialog is
                        // created and the login starts.
                        UserSession.clearPrefs();
                        LoginProgressDialog loginDialogFragment = new LoginProgressDialog();
                        // The dialog is shown first. startLogin then gives it a LoginTask and
                        // begins billing setup with the token.
                        loginDialogFragment.show(getFragmentManager(), "logging_progress_fragment");
                        // Google login passes the account's ID token as the username, with no
                        // password and the provider "android-google".
                        loginDialogFragment.startLogin(acct.getIdToken(), null, "android-google");
                    }
                    return;
                }
            }

            // Reached when the status code is positive or when there is no account.
            Log.e("GSignIn", "Google sign in cancelled: " + status);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the "profile" screen every time the fragment resumes, not only on first display.
        Analytics.trackScreen(this.getActivity(), "profile");
    }

    /**
     * Does nothing until the views exist. Otherwise it hides the content while waiting and shows
     * it when not. It relies on contentView being set whenever waitingView is.
     */
    public void refreshVisibility() {
        if (waitingView != null) {
            if (isWaiting) {
                contentView.setVisibility(View.GONE);
                waitingView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                waitingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // With a retained instance, clearing the dismiss message stops the destruction of the
            // dialog's view on a configuration change from dismissing the retained fragment.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        try {
            // The cast throws when the host is a different activity. The empty catch swallows
            // this, so destroying the view always completes.
            ModulesActivity activity = (ModulesActivity) getActivity();
            if (activity != null) {
                activity.trackCurrentTab();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the user to confirm logout. Yes goes to LogoutDialogListener and no to
     * CancelClickListener.
     */
    public static class LogoutDialog extends AppCompatDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // setCancelable(false) means back presses and outside taps do not close the dialog.
            // Only the yes and no buttons close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.confirm_logout);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new LogoutDialogListener(this));
            builder.setNegativeButton(android.R.string.no, new CancelClickListener());
            Dialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Shows registration progress and then the server's message with an OK button. The username,
     * password and email come from the arguments, or from saved state when there are no arguments.
     * registerResult holds the latest shown result so it survives a view rebuild.
     */
    public static class RegisterProgressDialog extends AppCompatDialogFragment {

        public static final int DEFAULT_FLAG = 0;

        public TextView statusText;
        public TextView titleText;
        public RelativeLayout progressLayout;
        public LinearProgressIndicator progressBar;
        public LinearLayout buttonLayout;
        public Button cancelButton;
        public Button okButton;
        public RelativeLayout reportLayout;

        /**
         * These are read under the keys "username", "password" and "email", and
         * onSaveInstanceState writes them back under the same keys.
         */
        public String savedUsername;
        public String savedPassword;
        public String savedEmail;

        public RegisterTask registerCallback;
        public ResponseResult registerResult = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            Bundle args = getArguments();
            // Arguments take priority. savedInstanceState is consulted only when there are none,
            // and because the instance is retained, the fields also persist in memory across
            // configuration changes.
            if(args!=null) {
                savedUsername = args.getString("username");
                savedPassword = args.getString("password");
                savedEmail = args.getString("email");
            } else {
                if(savedInstanceState!=null) {
                    savedUsername = savedInstanceState.getString("username");
                    savedPassword = savedInstanceState.getString("password");
                    savedEmail = savedInstanceState.getString("email");
                }
            }
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            View rootView = inflater.inflate(R.layout.dialog_progress_bar, container);

            statusText = rootView.findViewById(R.id.statusText);
            titleText = rootView.findViewById(R.id.titleText);
            progressLayout = rootView.findViewById(R.id.progressLayout);
            progressBar = rootView.findViewById(R.id.progressBar);
            buttonLayout = rootView.findViewById(R.id.buttonLayout);
            cancelButton = rootView.findViewById(R.id.cancelButton);
            okButton = rootView.findViewById(R.id.okButton);
            reportLayout = rootView.findViewById(R.id.reportRelativeLayout);
            cancelButton.setOnClickListener(new DialogConfirmListener(this));
            okButton.setOnClickListener(new DialogConfirmListener(this));
            // Cancel and OK share a DialogConfirmListener, while the report area gets
            // RegisterReportClickListener.
            reportLayout.setOnClickListener(new RegisterReportClickListener(this));

            // init state
            progressBar.setIndeterminate(true);
            buttonLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            statusText.setText(R.string.please_wait);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.register));

            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = super.onCreateDialog(savedInstanceState);
            // Both the Dialog and the fragment are set non-cancelable, so back presses and outside
            // taps cannot close it. Only an explicit dismiss closes it.
            d.setCancelable(false);
            setCancelable(false);
            return d;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A result stored in registerResult before the view was rebuilt is shown again on the
            // new views.
            if (registerResult != null) {
                this.showResult(registerResult);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // All three values, the password included, are written to the instance state bundle.
            outState.putString("username", savedUsername);
            outState.putString("password", savedPassword);
            outState.putString("email", savedEmail);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        public void showResult(ResponseResult responseResult) {
            // A null result, or one with both body and payload null, goes straight to
            // dismissAndNotify without being stored.
            if (responseResult == null || (responseResult.body == null && responseResult.payload == null)) {
                this.dismissAndNotify();
            } else {
                // The result is stored before the views change, so onStart can replay it after a
                // rebuild.
                registerResult = responseResult;
                progressLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                // The message is chosen in order: payload.message, then body, then unknown_error.
                // For example, a payload with a null message and a body of "Email taken" displays
                // "Email taken".
                String status = null;
                if (responseResult.payload != null)
                    status = responseResult.payload.message;
                if (status == null) {
                    status = responseResult.body;
                    if (status == null) {
                        status = getResources().getString(R.string.unknown_error);
                    }
                }
                statusText.setText(status);
            }
        }

        /**
         * Only a stored result with success false stops after the dismiss. When showResult reached
         * this with an empty result and nothing was stored before, registerResult is null and the
         * flow carries on as a success.
         */
        public void dismissAndNotify() {
            dismiss();

            if (registerResult != null && !registerResult.success) {
                // Dismiss without any acton
                return;
            }
            // Each lookup by tag uses the activity's support FragmentManager, and each cast
            // assumes the fragment under that tag is of the named type.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment registerFragment = fm.findFragmentByTag("REGISTER_FRAGMENT_TAG");
            if (registerFragment != null) {
                ((RegisterFragment) registerFragment).dismiss();
            }
            Fragment loginFragment = fm.findFragmentByTag("LOGIN_FRAGMENT_TAG");
            if (loginFragment != null) {
                ((LoginFragment) loginFragment).dismiss();
            }
            Fragment settingsBottomSheet = fm.findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
            if (settingsBottomSheet != null) {
                ((SettingsBottomSheet) settingsBottomSheet).dismiss();
            }
            Fragment accountFragment = fm.findFragmentByTag("ACCOUNT_FRAGMENT_TABLET_TAG");
            if (accountFragment != null) {
                ((AccountTabletDialogFragment) accountFragment).dismiss();
            }
            FragmentActivity activity = getActivity();
            // The activity hears ACTION_REGISTERED together with whether the session is not a
            // guest.
            if (activity != null && activity instanceof ResultCallback2)
                ((ResultCallback2) activity).onResult(AuthAction.ACTION_REGISTERED,
                        !UserSession.isGuest());
        }
    }

    /**
     * Shows login progress and then the server's message. It uses the same layout as the
     * registration dialog, but with a rounded background and DismissClickListener on both buttons.
     * A login begins only through startLogin, and loginResult holds the latest shown result.
     */
    public static class LoginProgressDialog extends AppCompatDialogFragment {

        public static final int DEFAULT_FLAG = 0;

        public TextView statusText;
        public TextView titleText;
        public RelativeLayout progressLayout;
        public LinearProgressIndicator progressBar;
        public LinearLayout buttonLayout;
        public Button cancelButton;
        public Button okButton;
        public RelativeLayout reportLayout;
        public LoginTask loginCallback;
        public ResponseResult loginResult = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeping the instance retained preserves loginResult and loginCallback across
            // configuration changes, so onStart can show a result that arrived earlier.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            View rootView = inflater.inflate(R.layout.dialog_progress_bar, container);

            Drawable drawable = getResources().getDrawable(R.drawable.account_rounded_bg);

            rootView.setBackground(drawable);

            statusText = rootView.findViewById(R.id.statusText);
            titleText = rootView.findViewById(R.id.titleText);
            progressLayout = rootView.findViewById(R.id.progressLayout);
            progressBar = rootView.findViewById(R.id.progressBar);
            buttonLayout = rootView.findViewById(R.id.buttonLayout);
            cancelButton = rootView.findViewById(R.id.cancelButton);
            okButton = rootView.findViewById(R.id.okButton);
            reportLayout = rootView.findViewById(R.id.reportRelativeLayout);
            cancelButton.setOnClickListener(new DismissClickListener(this));
            okButton.setOnClickListener(new DismissClickListener(this));
            // The cancel and OK buttons both dismiss through DismissClickListener, and the report
            // area gets LoginReportClickListener.
            reportLayout.setOnClickListener(new LoginReportClickListener(this));

            // init state
            progressBar.setIndeterminate(true);
            buttonLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            statusText.setText(R.string.please_wait);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.login));

            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = super.onCreateDialog(savedInstanceState);
            d.setCancelable(false);
            setCancelable(false);
            return d;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A result stored before the view was rebuilt is shown again on the new views.
            if (loginResult != null) {
                this.showResult(loginResult);
            }
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        public void showResult(ResponseResult responseResult) {
            // As in registration, an empty result dismisses the dialog at once, and anything else
            // replaces the progress with the OK button and a message.
            if (responseResult == null || (responseResult.body == null && responseResult.payload == null)) {
                this.dismissAndNotify();
            } else {
                loginResult = responseResult;
                progressLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                // For example, a payload whose message is "Wrong password" displays that text even
                // when body is also set.
                String status = null;
                if (responseResult.payload != null)
                    status = responseResult.payload.message;
                if (status == null) {
                    status = responseResult.body;
                    if (status == null) {
                        status = getResources().getString(R.string.unknown_error);
                    }
                }
                statusText.setText(status);
            }
        }

        public void dismissAndNotify() {
            // An exception from dismiss() is logged and does not stop the lookups and callback below.
            try {
                dismiss();
            }catch (Exception e) {
                Analytics.logException("Unable To dismiss LoginFragment", e);
            }

            // Only an explicit failure stops here. A null loginResult goes on to close the account
            // fragments and report success.
            if (loginResult != null && !loginResult.success) {
                // Dismiss without any acton
                return;
            }
            // These are the same four tags the registration dialog closes, and each cast assumes
            // the fragment's type.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("REGISTER_FRAGMENT_TAG");
            if (fragment != null) {
                ((RegisterFragment) fragment).dismiss();
            }
            fragment = fm.findFragmentByTag("LOGIN_FRAGMENT_TAG");
            if (fragment != null) {
                ((LoginFragment) fragment).dismiss();
            }
            fragment = fm.findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
            if (fragment != null) {
                ((SettingsBottomSheet) fragment).dismiss();
            }
            fragment = fm.findFragmentByTag("ACCOUNT_FRAGMENT_TABLET_TAG");
            if (fragment != null) {
                ((AccountTabletDialogFragment) fragment).dismiss();
            }
            FragmentActivity activity = getActivity();
            // The activity hears ACTION_LOGGED together with whether the session is not a guest.
            if (activity != null && activity instanceof ResultCallback2)
                ((ResultCallback2) activity).onResult(AuthAction.ACTION_LOGGED,
                        !UserSession.isGuest());
        }

        public void startLogin(String username, String password, String authProvider) {
            // loginCallback is set before billing setup begins. The username, password and
            // provider go to BillingCallback, and the password is null for Google sign-in.
            loginCallback = new LoginTask(this);
            // BillingHelper's second listener slot gets a NoOpCallback here, while the first
            // carries the login details.
            new BillingHelper(FensaTorApplication.instance, new BillingCallback(this, username, password, authProvider), new NoOpCallback());
        }
    }


}
