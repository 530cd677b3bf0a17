/*
 * Shows a full-screen registration dialog with email and password fields, a terms checkbox whose
 * text carries two clickable legal links, a sign-in link and Google and Facebook buttons. onCreate
 * turns loading on, builds the Google client only when the Play Store is present, registers a
 * Facebook callback and either starts billing or, without the Play Store, turns loading straight
 * off. setLoading stores the flag and swaps the content and progress views once they exist, and
 * onCreateView replays the stored flag after inflating. Clicks go to separate listener classes
 * that receive this fragment and an integer id and use its public fields.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import fensator.library.application.FensaTorApplication;

import app.support.BillingHelper;

import net.ixrivan.vetanatomy.R;

import java.util.ArrayList;
import java.util.Locale;

public class RegisterFragment extends AppCompatDialogFragment {

    public AppCompatEditText emailEditText = null;
    public AppCompatEditText passwordEditText = null;
    public ImageView showPasswordIcon = null;
    public Button registerButton = null;
    public TextView signInText = null;
    public TextView termsText;
    public CheckBox termsCheckBox;
    /**
     * Set to null again when the Play Store is missing, so code that reads it must check for null.
     */
    public RelativeLayout googleRegisterContainer = null;
    /**
     * Null whenever the Play Store is missing, since onCreate builds it only in that case.
     */
    public GoogleSignInClient googleSignInClient;
    /**
     * Starts false; it is public, so the listeners given this fragment can read and change it.
     */
    public boolean passwordVisible = false;
    /**
     * Remembers the last value passed to setLoading so onCreateView can apply it once the views
     * exist.
     */
    private boolean loadingShown = false;

    /**
     * Created in onCreate and handed to the Facebook login manager; it is public so code holding
     * this fragment can reach it.
     */
    public CallbackManager authCallback;

    /**
     * Both null before onCreateView; setLoading checks only waitingView, so the two must be bound
     * together.
     */
    public View contentView;
    public View waitingView;

    /**
     * If a fragment is already registered under the tag, nothing is shown; otherwise a new
     * instance gets the no-title style and is shown under that tag. A fragment of another type
     * under the tag makes the cast throw ClassCastException.
     */
    public static void showRegisterDialog(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment oldFrag = fm.findFragmentByTag("REGISTER_FRAGMENT_TAG");
        if (oldFrag != null) {
            RegisterFragment f0 = (RegisterFragment) oldFrag;
        } else {
            RegisterFragment f1 = new RegisterFragment();
            f1.setStyle(STYLE_NO_TITLE, R.style.LoginFragmentTheme);
            f1.show(fm, "REGISTER_FRAGMENT_TAG");
        }

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the client and callback setup in
        // onCreate runs once while onCreateView runs for each new view hierarchy.
        setRetainInstance(true);
        // No views exist yet, so this only records true in loadingShown for onCreateView to apply.
        setLoading(true);

        if (FensaTorApplication.isPlayStoreInstalled()) {
            GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            optionsBuilder.requestEmail();
            optionsBuilder.requestProfile();

            GoogleSignInOptions gso = optionsBuilder.build();

            googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
        authCallback = CallbackManager.Factory.create();
        final LoginManager fbLoginManager = LoginManager.getInstance();
        // The Facebook callback is registered against authCallback and holds this fragment.
        fbLoginManager.registerCallback(authCallback, new FacebookLoginCallback(this));

        // Initialize the billing helper
        if (FensaTorApplication.isPlayStoreInstalled()) {
            // In this branch onCreate leaves loading on; the progress view stays until a later
            // setLoading(false) call from outside this method.
            new BillingHelper(FensaTorApplication.instance,
                    new BillingInitListener(this),
                    new BillingInitListener(this));
        } else {
            setLoading(false);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is null when the fragment is not shown as a dialog, so window setup is
        // skipped then; adjust-resize lets the layout shrink above the soft keyboard.
        if(getDialog() != null){
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_register, container, false);

        contentView = fragmentView.findViewById(R.id.content);
        waitingView = fragmentView.findViewById(R.id.waiting_progress);
        // Replays the stored state on the freshly inflated views; with the true recorded in
        // onCreate, the progress view shows first and the content is hidden.
        setLoading(loadingShown);

        termsText = fragmentView.findViewById(R.id.text_cgu);
        // List order matters: index 0 is spanned over the terms title and index 1 over the privacy
        // title below.
        ArrayList<ClickableSpan> listOfLinks = new ArrayList<>();
        // General Terms and Conditions Of Use
        listOfLinks.add(new LinkSpan(this, 0));
        // Privacy Policy
        listOfLinks.add(new LinkSpan(this, 1));

        // Without LinkMovementMethod the TextView does not deliver touches to the ClickableSpans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        String termsString = this.getString(R.string.accept_legal);
        // The privacy title is lowercased with Locale.ROOT here and in the searches below, so the
        // searched text matches what was inserted.
        String termsMsg = String.format(termsString,
                this.getString(R.string.general_terms_conditions_of_use), this.getString(R.string.privacy_policy).toLowerCase(Locale.ROOT));
        // accept_legal must insert both titles for these searches to find them, since lastIndexOf
        // gives -1 for a missing title. Each end is start plus length, so a 10-character title
        // found at 25 spans 25 to 35. If a title also occurs earlier in the sentence, the last
        // occurrence is the one linked.
        int startindexGeneral = termsMsg.lastIndexOf(this.getString(R.string.general_terms_conditions_of_use));
        int endindexGeneral = startindexGeneral + this.getString(R.string.general_terms_conditions_of_use).length();
        int startIndexPrivacy = termsMsg.lastIndexOf(this.getString(R.string.privacy_policy).toLowerCase(Locale.ROOT));
        int endIndexprivacy = startIndexPrivacy + this.getString(R.string.privacy_policy).toLowerCase(Locale.ROOT).length();

        SpannableString spannableString = new SpannableString(termsMsg);
        // set link General Terms and Condition
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startindexGeneral, endindexGeneral, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startindexGeneral, endindexGeneral, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(listOfLinks.get(0), startindexGeneral, endindexGeneral, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.blue_ixrivan)), startindexGeneral, endindexGeneral, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set link Privacy Policy
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndexPrivacy, endIndexprivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startIndexPrivacy, endIndexprivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(listOfLinks.get(1), startIndexPrivacy, endIndexprivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.blue_ixrivan)), startIndexPrivacy, endIndexprivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(spannableString);

        // set close dialog action
        ImageView closeDialog = fragmentView.findViewById(R.id.close_icon);
        // RegisterScreenClickListener ids used here: 3 closes the dialog, 4 is the show-password icon, 0
        // is sign-in, 1 is Google and 2 is Facebook.
        closeDialog.setOnClickListener(new RegisterScreenClickListener(this, 3));

        // Set up email input
        emailEditText = fragmentView.findViewById(R.id.email_edit_text);
        // NEXT on email and GO on password; the editor listener ids 0 and 1 tell the two fields
        // apart.
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailEditText.setOnEditorActionListener(new RegisterEditorActionListener(this, 0));

        termsCheckBox = fragmentView.findViewById(R.id.check_cgu);

        // Set up password input
        passwordEditText = fragmentView.findViewById(R.id.password_edit_text);
        showPasswordIcon = fragmentView.findViewById(R.id.show_password);
        showPasswordIcon.setOnClickListener(new RegisterScreenClickListener(this, 4));
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordEditText.setOnEditorActionListener(new RegisterEditorActionListener(this, 1));

        // Set up registration button
        registerButton = fragmentView.findViewById(R.id.button_register_ixrivan);
        registerButton.setOnClickListener(new RegisterClickListener(this));

        signInText = fragmentView.findViewById(R.id.text_sign_in_ixrivan);
        // underline the clickable text
        signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInText.setOnClickListener(new RegisterScreenClickListener(this, 0));

        // Set up Google register button
        googleRegisterContainer = fragmentView.findViewById(R.id.google_register_container);
        // Without the Play Store there is no Google client, so the button is hidden and the field
        // cleared instead of given a listener.
        if (FensaTorApplication.isPlayStoreInstalled()) {
            googleRegisterContainer.setOnClickListener(new RegisterScreenClickListener(this, 1));
        } else {
            googleRegisterContainer.setVisibility(View.GONE);
            googleRegisterContainer = null;
        }

        // Set up Facebook register button
        RelativeLayout fbLoginContainer = fragmentView.findViewById(R.id.facebook_register_container);
        fbLoginContainer.setOnClickListener(new RegisterScreenClickListener(this, 2));


        return fragmentView;
    }


    /**
     * Overriding getTheme means the dialog window is built with FullScreenDialog whatever theme
     * setStyle was given.
     */
    @Override
    public final int getTheme() {
        return R.style.FullScreenDialog;
    }


    /*-------------------------------------------Setters-----------------------------------------------------*/

    public final void setLoading(boolean loading) {
        // Stored before the null check so a call made before the views exist is not lost.
        loadingShown = loading;
        if (waitingView != null) {
            if (loading) {
                contentView.setVisibility(View.GONE);
                waitingView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                waitingView.setVisibility(View.GONE);
            }
        }
    }

}
