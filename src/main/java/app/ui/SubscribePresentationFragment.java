/*
 * Full-screen subscription dialog that offers an annual plan and a monthly plan, and show creates
 * it at most once per activity. When the app did not come from the Play Store, onCreate opens the
 * subscription web page and dismisses at once; otherwise it starts a BillingHelper with connectors
 * that hold this fragment. The loading flag, plan periods, prices and any pending error live in
 * fields. The retained instance keeps these fields across view recreation, so updateLoadingState
 * and updatePrices can redraw the page from them in onCreateView and onResume. The terms checkbox,
 * plan cards and footer buttons are wired to listener objects that each receive this fragment.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.Analytics;
import app.carousel.ClickableSpanMovement;
import app.content.ContentFetcher;
import app.support.BillingHelper;
import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.ButtonWithDisabledClickWorking;

import kotlin.text.StringsKt;

import net.ixrivan.vetanatomy.R;

public class SubscribePresentationFragment extends AppCompatDialogFragment {
    public ImageView monthlyBackground;
    public CheckBox acceptCheckBox;
    public TextView acceptTextView;
    /**
     * Goes up on every call to shake; from the hundredth call on, shake animates the whole view
     * instead of the checkbox.
     */
    public int shakeCount = 0;
    public ImageView annualBackground;
    public AppCompatRadioButton annualRadio;
    public AppCompatRadioButton monthlyRadio;
    public static final int NONE = 0;
    /**
     * The chosen plan, annual at the start; updatePlanSelection copies it into the radios and the
     * card backgrounds.
     */
    public boolean annualSelected = true;

    // Shakes the checkbox, or the whole view once it has been shaken 100 times
    public static void shake(SubscribePresentationFragment f, CheckBox accept) {
        f.shakeCount++;
        if (f.shakeCount >= 100) {
            View v = f.getView();
            AnimationSet animationSet = new AnimationSet(true);

            // Rotates from -5 to 5 degrees around the view's centre (pivot type 1 is relative to
            // self, at 0.5 of width and height); repeat mode 2 is reverse, so with 5 repeats the
            // 50 ms swing plays six times, about 300 ms.
            Animation shake = new RotateAnimation(-5, 5, 1, 0.5f, 1, 0.5f);
            shake.setDuration(50);
            shake.setRepeatMode(2);
            shake.setRepeatCount(5);
            animationSet.addAnimation(shake);
            v.startAnimation(animationSet);
        } else {
            AnimationSet anim = new AnimationSet(true);

            // Horizontal wobble from -10 to +10 pixels with the same timing as the rotation: six
            // 50 ms passes back and forth.
            Animation shake = new TranslateAnimation(-10.0f, 10.0f, 0.0f, 0.0f);
            shake.setDuration(50);
            shake.setRepeatMode(Animation.REVERSE);
            shake.setRepeatCount(5);
            anim.addAnimation(shake);
            accept.startAnimation(anim);
        }
    }


    public static void show(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = "SUBSCRIBE_PRESENTATION_FRAGMENT_TAG";
        // Looks for an existing dialog by tag first, so repeated calls while one is showing add no
        // second copy.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            DialogFragment dialog = new SubscribePresentationFragment();
            dialog.setStyle(STYLE_NO_TITLE, R.style.LoginFragmentTheme);
            dialog.show(fm, tag);
        }
    }

    /*---------------Install/restore states ---------------*/
    public boolean loading = true;
    /**
     * Error message that came in while no usable activity was attached; onResume shows it again
     * through showError.
     */
    public String pendingError = null;

    /**
     * A null period hides that plan's card in updatePrices; the price strings are shown as given.
     */
    public String monthlyPeriod = null;
    public String annualPeriod = null;
    public String monthlyPrice = null;
    public String annualPrice = null;
    public String comparisonText = null;

    /**
     * Both are set in onCreateView; updateLoadingState does nothing while either is null, so state
     * changes made before the view exists are only kept in loading.
     */
    public View loadingProgress = null;
    public View mainContent = null;

    // GUI components kept for easy access
    public View monthlyLayout = null;
    public TextView monthlyPriceView = null;
    public View annualLayout = null;
    public TextView annualPriceView = null;
    public TextView monthlyComparisonView = null;
    public TextView byMonthText = null;
    public TextView byYearText = null;
    public TextView promoteText = null;
    public TextView eulaButton = null;
    public ButtonWithDisabledClickWorking subscribeButton = null;

    public final void updateLoadingState() {
        // update the loading/mainContent visibility only if they're not null
        if(loadingProgress != null && mainContent != null) {
            if(loading) {
                loadingProgress.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void updatePrices() {
        // Only mainContent is checked, since onCreateView finds all the price views in the same
        // pass that sets it.
        if(mainContent != null) {
            // Card visibility follows the period, not the price: a period with no price shows an
            // empty price text.
            if (monthlyPeriod != null) {
                monthlyPriceView.setText(monthlyPrice);
                byMonthText.setText("/" + FensaTorApplication.instance.getString(R.string.month));
                monthlyLayout.setVisibility(View.VISIBLE);
            } else {
                monthlyPriceView.setText("");
                monthlyLayout.setVisibility(View.GONE);
            }

            if (annualPeriod != null) {
                byYearText.setText("/" + FensaTorApplication.instance.getString(R.string.year));
                annualPriceView.setText(annualPrice);
                monthlyComparisonView.setText(comparisonText);
                annualLayout.setVisibility(View.VISIBLE);
                if (monthlyPrice != null && annualPrice != null) {
                    // The saving uses digits only, because every non-digit, the decimal separator
                    // included, is stripped: "9.99" becomes 999 and "69.99" becomes 6999, then 12
                    // × 999 = 11988, the saving is 4989 and 4989 / 11988 × 100 = 41.6. The figure
                    // holds only when both prices carry the same number of decimals, and a price
                    // with no digits makes parseInt throw.
                    int yearlyPriceMonthly = 12 * Integer.parseInt(monthlyPrice.replaceAll("\\D+",""));
                    int annualPriceInt = Integer.parseInt(annualPrice.replaceAll("\\D+",""));
                    double saving = yearlyPriceMonthly - annualPriceInt;
                    double savingPercentage = saving / yearlyPriceMonthly * 100;
                    // The cast truncates rather than rounds, so 41.6 and 41.9 both show as 41%.
                    int roundedPercentage = (int) (savingPercentage);
                    StringBuilder percentageString = new StringBuilder();
                    percentageString.append(roundedPercentage);
                    percentageString.append('%');
                    promoteText.setText(getString(R.string.best_deal) + " : " + String.format(FensaTorApplication.instance.getString(R.string.save_price), percentageString.toString()));
                } else {
                    // When either price is missing, a fixed 43% is shown instead.
                    promoteText.setText(getString(R.string.best_deal) + " : " + String.format(FensaTorApplication.instance.getString(R.string.save_price), "43%"));
                }
            } else {
                monthlyComparisonView.setText("");
                annualPriceView.setText("");
                annualLayout.setVisibility(View.GONE);
            }
        }
    }


    /*--------------- Connection handling ---------------*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its billing state fields, across activity recreation;
        // onDestroyView relies on this when it clears the dismiss message.
        setRetainInstance(true);
        if (!FensaTorApplication.isPlayStoreInstalled()) {
            // Not installed from the Play Store: we redirect to the subscription web site

            // TRACK SUBSCRIPTION BUTTON
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
            firebaseAnalytics.logEvent("subscribe_button_cn", null);

            // The web URL comes from ContentFetcher; if no browser can be started, the failure is
            // logged with that URL and reported through showError, which itself dismisses the
            // dialog.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ContentFetcher.getSubscribeUrl()));
            try {
                startActivity(browserIntent);
            }catch (Exception e){
                String url = ContentFetcher.getSubscribeUrl();
                Analytics.logException("Subscription Web Redirection error for : "+ url,e);
                showError("Unable to open the website, please use your internet browser and subscribe on :\n\nwww.anatomy-atlas.example");
            }

            // Close the dialog
            dismiss();
        } else {
            // Play Store path: the page shows its progress view until loading is cleared.
            loading = true;
            // With no network, no billing connection is tried; showError dismisses this dialog and
            // shows the warning, or keeps the message until onResume if no activity is attached.
            if(!FensaTorApplication.isNetworkConnected()) {
                showError(FensaTorApplication.instance.getString(R.string.no_internet_connexion));
            } else {
                // The helper is not stored here; it gets the application context and two
                // SubscriptionConnector objects that each hold this fragment.
                new BillingHelper(FensaTorApplication.instance, new SubscriptionConnector(this), new SubscriptionConnector(this));
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal and resizing for the soft keyboard apply only when a dialog exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        View view = inflater.inflate(R.layout.fragment_subscribe_presentation, container);

        // Cache sub views for later access
        loadingProgress = view.findViewById(R.id.loading_progress);
        mainContent = view.findViewById(R.id.main_content);

        monthlyLayout = view.findViewById(R.id.layout_subscribe_monthly);
        monthlyPriceView = (TextView) view.findViewById(R.id.monthly_price);
        annualLayout = view.findViewById(R.id.layout_subscribe_annually);
        annualPriceView = (TextView) view.findViewById(R.id.annually_price);
        monthlyComparisonView = (TextView) view.findViewById(R.id.monthly_price_comparison);
        promoteText = (TextView) view.findViewById(R.id.promote_text);
        byMonthText = (TextView) view.findViewById(R.id.by_mont_text);
        byYearText = (TextView) view.findViewById(R.id.by_year_text);

        acceptCheckBox = (CheckBox) view.findViewById(R.id.checkbox_accept_cga_cgv);
        acceptTextView = (TextView) view.findViewById(R.id.text_accept_cga_cgv);
        TextView clickRequiredWarning = (TextView) view.findViewById(R.id.warning_check_cga_cgv);

        //footer buttons
        eulaButton = (TextView) view.findViewById(R.id.eula_button);
        // The underline flag is OR-ed in so the other paint flags stay set.
        eulaButton.setPaintFlags(eulaButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Footer listener code 0 is set on the EULA text; code 1 further down is set on the login
        // text.
        eulaButton.setOnClickListener(new FooterClickListener(this, 0));

        //MARK TERMS
        // 0. Format + set the terms text
        // 0.1 Make the label and url appropriate/visible for the theme
        boolean darkTheme = FensaTorApplication.getPreferences().getBoolean("dark_mode", false);
        // Every link in the string resource is wrapped in a bold font tag whose blue follows the
        // dark_mode preference (off by default), before Html.fromHtml parses the text.
        String termsText = FensaTorApplication.instance.getString(R.string.accept_legal_conditions).replace("<a href", "<font color=" + (darkTheme ? "#3DA8FE" : "#0275CF") + "><b><a href").replace("</a>", "</a></b></font>");
        // Paragraph tags are removed so fromHtml adds no paragraph spacing around the label.
        termsText = StringsKt.replace(termsText, "<p>", "", false);
        termsText = StringsKt.replace(termsText, "</p>", "", false);
        acceptTextView.setText(Html.fromHtml(termsText));
        //0.2 Make the links in the text clickable
        acceptTextView.setMovementMethod(new ClickableSpanMovement(new TermsLinkHandler(this)));

        ImageView closeButton = (ImageView) view.findViewById(R.id.back_button);
        // SubscriptionClickListener codes in this method: 0 is the close button, 1 the subscribe
        // button, 2 the annual card layout and 3 the monthly card layout.
        closeButton.setOnClickListener(new SubscriptionClickListener(this, 0));

        // Click listener for disabled subscribe button
        subscribeButton = (ButtonWithDisabledClickWorking) view.findViewById(R.id.button_subscribe);
        // A second listener is registered for taps made while the button is disabled.
        subscribeButton.setOnClickWhenDisabledListener(new DisabledClickListener(this));
        subscribeButton.setOnClickListener(new SubscriptionClickListener(this, 1));

        // Click listener for check/uncheck checkbox
        acceptCheckBox.setOnCheckedChangeListener(new EnableOnCheckedListener(this));


        // MARK subscription choice
        final MaterialCardView cardAnnually = (MaterialCardView) view.findViewById(R.id.card_annually);
        final MaterialCardView cardMonthly = (MaterialCardView) view.findViewById(R.id.card_monthly);
        annualBackground = (ImageView) view.findViewById(R.id.image_background_annualy);
        monthlyBackground = (ImageView) view.findViewById(R.id.image_background_monthly);
        annualRadio = (AppCompatRadioButton) view.findViewById(R.id.radio_annually);
        monthlyRadio = (AppCompatRadioButton) view.findViewById(R.id.radio_monthly);
        // This is the same view id as annualLayout above, so it is the card that updatePrices
        // hides or shows.
        RelativeLayout layout_subscribe_annually = (RelativeLayout) view.findViewById(R.id.layout_subscribe_annually);
        layout_subscribe_annually.setOnClickListener(new SubscriptionClickListener(this, 2));
        RelativeLayout layout_subscribe_monthly = (RelativeLayout) view.findViewById(R.id.layout_subscribe_monthly);
        layout_subscribe_monthly.setOnClickListener(new SubscriptionClickListener(this, 3));
        // Must run after the radios and backgrounds are found, since it dereferences them; it also
        // puts the stored annualSelected back on a recreated view.
        updatePlanSelection();

        //footer buttons
        TextView loginButton = (TextView) view.findViewById(R.id.button_login);
        loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(new FooterClickListener(this, 1));

        // MARK update the page to the current state
        updateLoadingState();
        return view;
    }


    @Override
    public final void onDestroyView() {

        // With a retained instance, the dialog's dismiss message would otherwise be sent when the
        // view is torn down during recreation, and that would dismiss the fragment.
        if ((getDialog() != null) && getRetainInstance()) {
            // Clear the dismiss message of the retained dialog
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();

        // Any failure here, including a host that is not a ModulesActivity, is swallowed so that
        // teardown goes on.
        try {
            ModulesActivity ma = (ModulesActivity) getActivity();
            if (ma != null) {
                ma.trackCurrentTab();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each time we resume the fragment, we update the state of the entire page
        updateLoadingState();
        // Prices are redrawn here because they may have changed while no view existed.
        updatePrices();
        // show again an error that could not be shown earlier
        if (pendingError != null)
            showError(pendingError);

        //Track Subscription Screen
        Analytics.trackScreen(getActivity(), "subscription");
    }



    @Override
    public final int getTheme() {
        // full screen theme for this dialog
        return R.style.FullScreenDialog;
    }

    public final void showError(String s) {
        Activity activity = getActivity();
        // With no activity attached, or one that is finishing, the message is kept for onResume
        // instead of being lost.
        if (activity == null || activity.isFinishing()) {
            pendingError = s;
        } else {
            try {
                // A failed dismiss is logged, and the warning is still shown.
                dismiss();
            } catch (Exception e) {
                Analytics.logException("Error on dismiss SubscribePresentationFragment", e);
            }
            pendingError = null;
            // The same string is passed for both warning arguments.
            WarningDialogFragment.showWarning(getActivity(), s, s);
        }
    }

    public final void updatePlanSelection() {
        // Only the chosen plan's background image is visible.
        if (annualSelected) {
            annualBackground.setVisibility(View.VISIBLE);
            monthlyBackground.setVisibility(View.GONE);
        } else {
            monthlyBackground.setVisibility(View.VISIBLE);
            annualBackground.setVisibility(View.GONE);
        }
        // Both radios are set from the flag each time, so exactly one is checked.
        annualRadio.setChecked(annualSelected);
        monthlyRadio.setChecked(!annualSelected);
    }
}
