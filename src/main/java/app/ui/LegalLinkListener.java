package app.ui;

import android.view.View;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * to don't create a listener for each links of the copyright page
 */
 public final class LegalLinkListener implements View.OnClickListener {
     public final int linkType;
     public final CopyrightFragment fragment;

     public LegalLinkListener(CopyrightFragment fragment, int id){
         this.linkType = id;
         this.fragment = fragment;
     }

    @Override
    public final void onClick(View v) {
        switch (this.linkType) {

            case 0:
                // The URL is the site root, then the site access segment from the application,
                // then a localized path resource; the page title comes from another string
                // resource.
                BrowserLauncher.show(fragment.getActivity(), "https://www.anatomy-atlas.example/"+ FensaTorApplication.getSiteAccess() +"/" + fragment.getString(R.string.terms_of_use_path), fragment.getString(R.string.conditions_of_use));
                break;
            case 1:
                BrowserLauncher.show(fragment.getActivity(), "https://www.anatomy-atlas.example/"+ FensaTorApplication.getSiteAccess() +"/" + fragment.getString(R.string.terms_of_sale_path), fragment.getString(R.string.subscription_tos));
                break;
            case 2:
                BrowserLauncher.show(fragment.getActivity(), "https://www.anatomy-atlas.example/"+ FensaTorApplication.getSiteAccess() +"/" + fragment.getString(R.string.privacy_policy_path), fragment.getString(R.string.privacy_policy));
                break;
            default:
                fragment.dismiss();
                break;
        }
    }
}
