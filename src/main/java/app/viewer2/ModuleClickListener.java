/*
 * Routes clicks from the modules screen by an action code fixed at construction. Code 0 opens the
 * account or settings surface, 1 clears the search field, and any other code turns off the
 * Wi-Fi-only download setting and dismisses the mobile data prompt. All work goes through the
 * activity passed in.
 */
package app.viewer2;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.ui.SettingsBottomSheet;
import app.ui.AccountTabletDialogFragment;
import app.analytics.Analytics;
import app.viewer.ViewAction;

public final class ModuleClickListener implements View.OnClickListener {
   public final int action;
   public final ModulesActivity activity;

   public ModuleClickListener(ModulesActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      ModulesActivity activity = this.activity;
      switch(this.action) {
      case 0:
         // The is_tablet resource chooses the surface: tablets get the account dialog and other
         // devices get the settings bottom sheet.
         if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The tag lookup stops a repeated tap from adding a second sheet while one is already
            // attached; the tablet branch does the same with its own tag.
            if (fragmentManager.findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG") == null) {
               SettingsBottomSheet settingsSheet = new SettingsBottomSheet();
               settingsSheet.show(fragmentManager, "BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
            }
         } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("ACCOUNT_FRAGMENT_TABLET_TAG") == null) {
               DialogFragment accountFragment = new AccountTabletDialogFragment();
               accountFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginFragmentTheme);
               accountFragment.show(fragmentManager, "ACCOUNT_FRAGMENT_TABLET_TAG");
            }
         }
         return;
      case 1:
         activity.searchEdit.setText("");
         return;
      default: {
         // Start the download on mobile data too and stop limiting downloads to Wi-Fi
         Analytics.logSetting(FensaTorApplication.instance.getString(ViewAction.WIFI_ONLY.labelResId), String.valueOf(Boolean.FALSE));
         // The preference is written after the event. apply() updates memory at once and writes
         // to disk asynchronously.
         SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
         editor.putBoolean("download_only_wifi", false);
         editor.apply();
         // Dismissing the prompt comes last, after both the analytics event and the preference
         // have been recorded.
         activity.mobileDataDownloadView.dismissView();
         return;
      }
      }
   }
}
