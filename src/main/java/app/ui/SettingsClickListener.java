package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import app.viewer.ViewAction;

import fensator.library.activities.ModulesActivity;
import fensator.library.activities.SelectLangActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 14 have their own branches; negative and larger codes open the language screen
     * with isInterface false.
     */
    public final int action;
    public final AccountFragment fragment;

    public SettingsClickListener(AccountFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                {
                    SwitchCompat darkModeSwitch = fragment.darkModeSwitch;
                    // The switch is flipped first, so later isChecked() reads see the new state.
                    // The Wi-Fi branch relies on this when it passes the state to the event.
                    darkModeSwitch.setChecked(!darkModeSwitch.isChecked());
                    // Toggle the stored theme, apply it and restart the module list
                    if (FensaTorApplication.getPreferences().getBoolean("dark_mode", false)) {
                        // The branch follows the stored preference rather than the switch. A
                        // stored true is written as false with night mode off, and false or
                        // missing becomes true with night mode on.
                        SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
                        editor.putBoolean("dark_mode", false);
                        // commit() writes synchronously, so the new value is on disk before the
                        // task is cleared and the activity restarts.
                        editor.commit();
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        Intent intent = new Intent(fragment.getContext(), ModulesActivity.class);
                        // Clearing the task rebuilds the screen stack from ModulesActivity, so the
                        // screens are recreated under the new night mode.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        fragment.startActivity(intent);
                    } else {
                        SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
                        editor.putBoolean("dark_mode", true);
                        editor.commit();
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        Intent intent = new Intent(fragment.getContext(), ModulesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        fragment.startActivity(intent);
                    }
                    break;
                }
            case 1:
                {
                    SwitchCompat wifiOnlySwitch = fragment.wifiOnlySwitch;
                    // Example: a switch that was off reads true after this flip, so the event gets
                    // "true" and download_only_wifi is stored as true.
                    wifiOnlySwitch.setChecked(!wifiOnlySwitch.isChecked());
                    // The event gets the switch state. The preference below is saved afterwards with
                    // apply(), which writes asynchronously.
                    Analytics.logSetting(FensaTorApplication.instance.getString(ViewAction.WIFI_ONLY.labelResId), String.valueOf(fragment.wifiOnlySwitch.isChecked()));
                    boolean checked = fragment.wifiOnlySwitch.isChecked();
                    SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
                    editor.putBoolean("download_only_wifi", checked);
                    editor.apply();
                    break;
                }
            case 2:
                {
                    FragmentActivity activity = fragment.getActivity();
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    // A new dialog is created only when none with this tag is registered yet.
                    HelpFragment helpFragment = (HelpFragment) supportFragmentManager.findFragmentByTag("HELP_FRAGMENT_TAG");
                    if (helpFragment == null) {
                        DialogFragment dialog = new HelpFragment();
                        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginFragmentTheme);
                        // show() registers the dialog under HELP_FRAGMENT_TAG, the same tag the
                        // lookup above searches.
                        dialog.show(supportFragmentManager, "HELP_FRAGMENT_TAG");
                    }
                    break;
                }
            case 3:
                {
                    FragmentActivity activity = fragment.getActivity();
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    // Same tag check as the help row; a dialog already registered under this tag
                    // is left as it is.
                    AboutDialogFragment aboutFragment = (AboutDialogFragment) supportFragmentManager.findFragmentByTag("ABOUT_FRAGMENT_TAG");
                    if (aboutFragment == null) {
                        DialogFragment dialog = new AboutDialogFragment();
                        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginFragmentTheme);
                        dialog.show(supportFragmentManager, "ABOUT_FRAGMENT_TAG");
                    }
                    break;
                }
            case 4:
                {
                    FragmentActivity activity = fragment.getActivity();
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    CopyrightFragment copyrightFragment = (CopyrightFragment) supportFragmentManager.findFragmentByTag("COPYRIGHT_FRAGMENT_TAG");
                    if (copyrightFragment == null) {
                        DialogFragment dialog = new CopyrightFragment();
                        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoginFragmentTheme);
                        dialog.show(supportFragmentManager, "COPYRIGHT_FRAGMENT_TAG");
                    }
                    break;
                }
            case 5:
                new DeleteAccountFragment().show(fragment.getActivity().getSupportFragmentManager(), "DELETE_ACCOUNT_FRAGMENT");
                break;
            case 6:
                {
                    // DeleteModuleFragment (Kotlin) is built with the module download and delete
                    // job; it is reached by name, so this row does not wait for it to compile.
                    FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
                    // The class is looked up by name through the fragment factory with the
                    // activity's class loader. The loaded class must be a DialogFragment for the
                    // cast to hold.
                    DialogFragment deleteModules = (DialogFragment) supportFragmentManager.getFragmentFactory().instantiate(fragment.getActivity().getClassLoader(), "app.ui.DeleteModuleFragment");
                    deleteModules.show(supportFragmentManager, "DELETE_MODULE_FRAGMENT");
                }
                break;
            // Closes the enclosing dialog; the parent fragment must be a DialogFragment for the
            // cast.
            case 7:
                ((DialogFragment) fragment.getParentFragment()).dismiss();
                break;
            case 8:
                // Login and register open through their classes' static helpers with the hosting
                // activity.
                LoginFragment.show(fragment.getActivity());
                break;
            case 9:
                RegisterFragment.showRegisterDialog(fragment.getActivity());
                break;
            case 10:
                SubscribePresentationFragment.show(fragment.getActivity());
                // Codes 10 and 11 both open the subscription screen and log the same event label.
                Analytics.logEvent("navigation bar");
                break;
            case 11:
                SubscribePresentationFragment.show(fragment.getActivity());
                Analytics.logEvent("navigation bar");
                break;
            case 12:
                {
                    FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
                    // Codes 12 and 13 both show a restore progress dialog under the same tag.
                    new RestoreProgressDialog().show(supportFragmentManager, "restore_progress_fragment");
                    break;
                }
            case 13:
                {
                    FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
                    new RestoreProgressDialog().show(supportFragmentManager, "restore_progress_fragment");
                    break;
                }
            case 14:
                {
                    Intent intent = new Intent(fragment.getContext(), SelectLangActivity.class);
                    // The isInterface extra is the only difference between the two language
                    // launches: true for code 14 and false in the default branch.
                    intent.putExtra("isInterface", true);
                    fragment.startActivity(intent);
                    break;
                }
            default:
                {
                    Intent intent = new Intent(fragment.getContext(), SelectLangActivity.class);
                    intent.putExtra("isInterface", false);
                    fragment.startActivity(intent);
                    break;
                }
        }
    }
}
