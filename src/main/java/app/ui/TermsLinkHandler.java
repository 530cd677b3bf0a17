/*
 * Opens a legal page in the in-app browser for the link identifier passed in as the function's
 * argument. The subscription terms and the terms of use each build an address from the site access
 * segment and a path string resource, and each has a matching title. Any other identifier does
 * nothing, and the call always returns null.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * Handles clicks on link 'Terms and Conditions', 'Terms of use'
 *
 * @see BrowserLauncher
 */
public final class TermsLinkHandler implements kotlin.jvm.functions.Function1 {

    public final SubscribePresentationFragment fragment;

    public TermsLinkHandler(SubscribePresentationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object v) {
        // The argument is cast without a check, so a non-String value throws ClassCastException.
        String arg = (String) v;
        auxDeclaration(arg, fragment);
        return null;
    }

    private static void auxDeclaration(String panel_condition_subscribe, Fragment fragment) {
        if (panel_condition_subscribe.equals("panel_condition_subscribe")) {
            BrowserLauncher.show(fragment.getActivity(), "https://www.vendor.example/" + FensaTorApplication.getSiteAccess() + "/" + fragment.getString(R.string.subscription_terms_and_conditions_path), fragment.getString(R.string.accept_legal_subscription_link));
        } else if (panel_condition_subscribe.equals("panel_condition_use")) {
            BrowserLauncher.show(fragment.getActivity(), "https://www.vendor.example/" + FensaTorApplication.getSiteAccess() + "/" + fragment.getString(R.string.terms_of_use_path), fragment.getString(R.string.conditions_of_use));
        }
    }
}
