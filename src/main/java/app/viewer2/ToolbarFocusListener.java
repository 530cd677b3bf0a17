/*
 * Switches the modules screen between its normal toolbar and a search mode as the search field
 * gains or loses focus. Gaining focus either enters search mode or, when the current session's
 * access level ordinal is not 2, shows the premium prompt and pulls focus away again. Losing focus
 * restores the icon, tabs, up indicator and toolbar scroll flags, and clears toolbarSearchActive.
 */
package app.viewer2;

import app.ui.PremiumAlertFragment;

import android.view.View;
import android.widget.ImageView;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.support.UserSession;

import unnamed.AccessLevel;

public final class ToolbarFocusListener implements View.OnFocusChangeListener {
   public final androidx.appcompat.app.ActionBar actionBarDrawer;
   public final ModulesActivity activity;
   public final ImageView icon;

   public ToolbarFocusListener(ModulesActivity activity, ImageView icon, androidx.appcompat.app.ActionBar actionBarDrawer) {
      this.activity = activity;
      this.icon = icon;
      this.actionBarDrawer = actionBarDrawer;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      ImageView icon = this.icon;
      androidx.appcompat.app.ActionBar actionBarDrawer = this.actionBarDrawer;
      ModulesActivity activity = this.activity;
      if (hasFocus) {
         // 8 is View.GONE and 0 is View.VISIBLE; the icon is hidden in both focus branches.
         icon.setVisibility(8);
         // Without the required access status the premium prompt replaces the search
         if (AccessLevel.ordinal(UserSession.computeAction(UserSession.getCurrent())) != 2) {
            PremiumAlertFragment.showIfNeeded(activity, activity.getSupportFragmentManager(), null, "premium label selection");
            // Focus is cleared from the whole window so the field does not stay focused behind the
            // prompt, and its text is emptied.
            activity.hideKeyboard();
            activity.getWindow().getDecorView().clearFocus();
            activity.searchEdit.setText(null);
         } else {
            // Search mode shows an up arrow, hides the tabs and empty-search text, shows the
            // result list and starts from an empty query.
            actionBarDrawer.setDisplayHomeAsUpEnabled(true);
            actionBarDrawer.setHomeAsUpIndicator(androidx.appcompat.content.res.AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.ic_arrow_up_safe));
            activity.tabLayout.setVisibility(8);
            activity.toolbarSearchActive = true;
            activity.emptySearchText.setVisibility(8);
            activity.searchResultLayout.setVisibility(0);
            activity.searchEdit.setText("");
            View scrollingFlagView = activity.findViewById(R.id.toolbar_scrolling_flag);
            com.google.android.material.appbar.AppBarLayout.LayoutParams layoutParams = (com.google.android.material.appbar.AppBarLayout.LayoutParams)scrollingFlagView.getLayoutParams();
            // Scroll flags 0 pin the toolbar so it does not scroll away while results show; losing
            // focus puts back flags 5.
            layoutParams.setScrollFlags(0);
            scrollingFlagView.setLayoutParams(layoutParams);
         }
      } else {
         icon.setVisibility(0);
         actionBarDrawer.setDisplayHomeAsUpEnabled(false);
         activity.tabLayout.setVisibility(0);
         activity.searchResultLayout.setVisibility(8);
         View scrollingFlagView = activity.findViewById(R.id.toolbar_scrolling_flag);
         com.google.android.material.appbar.AppBarLayout.LayoutParams layoutParams = (com.google.android.material.appbar.AppBarLayout.LayoutParams)scrollingFlagView.getLayoutParams();
         layoutParams.setScrollFlags(5);
         scrollingFlagView.setLayoutParams(layoutParams);
         activity.toolbarSearchActive = false;
      }
   }
}
