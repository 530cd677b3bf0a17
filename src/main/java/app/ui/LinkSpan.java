/*
 * A clickable text span that opens one of two web pages through BrowserLauncher. The owning
 * RegisterFragment supplies the activity, the URL path and the page title from its string
 * resources.
 */
package app.ui;

import android.text.style.ClickableSpan;
import android.view.View;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class LinkSpan extends ClickableSpan {

    public final RegisterFragment fragment;

    public final int kind;

    public LinkSpan(final RegisterFragment fragment, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // kind 0 opens the terms-of-use page, and any other value opens the privacy-policy page.
        // Both URLs join the base address, the application's site-access segment and a path string
        // resource.
        switch (kind) {
            case 0: {
                final String url = "https://www.anatomy-site.example/" + FensaTorApplication.getSiteAccess() + "/" + fragment.getString(R.string.terms_of_use_path);
                BrowserLauncher.show(fragment.getActivity(), url, fragment.getString(R.string.conditions_of_use));
            }
            break;
            default: {
                final String url = "https://www.anatomy-site.example/" + FensaTorApplication.getSiteAccess() + "/" + fragment.getString(R.string.privacy_policy_path);
                BrowserLauncher.show(fragment.getActivity(), url, fragment.getString(R.string.privacy_policy));
            }
            break;
        }
    }
}
