/*
 * Handles the two footer actions of the subscribe presentation. Action 0 passes the terms-of-use
 * page and its title to BrowserLauncher. Any other action closes the presentation and opens the
 * login screen.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class FooterClickListener implements View.OnClickListener {
    public final int action;
    public final SubscribePresentationFragment owner;

    public FooterClickListener(SubscribePresentationFragment f, int action) {
        this.action = action;
        owner = f;
    }

    @Override
    public void onClick(View v) {
        int action = this.action;
        SubscribePresentationFragment owner = this.owner;
        switch(action) {
            case 0x0:
                String siteAccess = FensaTorApplication.getSiteAccess();
                // The terms address is built from the application's site-access segment followed
                // by the localized terms path resource.
                String eula = "https://www.vendor.example/"+siteAccess+"/"+
                        owner.getString(R.string.terms_of_use_path);
                BrowserLauncher.show(
                        owner.getActivity(),
                        eula,
                        owner.getString(R.string.conditions_of_use));
                return;
            default:
                FragmentActivity activity = owner.getActivity();
                // Without an activity there is nowhere to show login, so the click is ignored.
                if(activity != null) {
                    owner.dismiss();
                    LoginFragment.show(activity);
                }
        }
    }
}
