package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * The account and settings panel, hosted by the settings sheet (phones) and the tablet account
 * dialog. Each row goes to SettingsClickListener with its code; the account rows follow the
 * session (log in and register for a guest, log out and delete the account otherwise).
 */
public class AccountFragment extends Fragment {
    public SwitchCompat darkModeSwitch;
    public SwitchCompat wifiOnlySwitch;
    public TextView accountName;
    public View root;
    /** The scrolling rows, moved down by the sheet as it expands (SheetSlideCallback). */
    public View contentView;
    /** The line under the sheet's top, shown once it is expanded (SheetSlideCallback). */
    public View shadowView;
    /** The panel's background, given the sheet's shape as it slides (SheetSlideCallback). */
    public View backgroundView;

    public AccountFragment() {
    }

    /**
     * args: null, or the phone arguments isSmartphone and widthForConstraint.
     */
    public AccountFragment(Object args) {
        if (args instanceof Bundle) {
            setArguments((Bundle) args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_account_settings, container, false);
        darkModeSwitch = root.findViewById(R.id.settings_dark_mode_switch);
        wifiOnlySwitch = root.findViewById(R.id.settings_wifi_only_switch);
        accountName = root.findViewById(R.id.settings_account_name);
        contentView = root.findViewById(R.id.settings_content);
        shadowView = root.findViewById(R.id.settings_shadow);
        backgroundView = root;
        darkModeSwitch.setChecked(FensaTorApplication.getPreferences().getBoolean("dark_mode", false));
        // download_only_wifi is read with true as its default (LoaderFragment.checkDownloadAllowed).
        wifiOnlySwitch.setChecked(FensaTorApplication.getPreferences().getBoolean("download_only_wifi", true));
        root.findViewById(R.id.settings_dark_mode).setOnClickListener(new SettingsClickListener(this, 0));
        root.findViewById(R.id.settings_wifi_only).setOnClickListener(new SettingsClickListener(this, 1));
        root.findViewById(R.id.settings_help).setOnClickListener(new SettingsClickListener(this, 2));
        root.findViewById(R.id.settings_about).setOnClickListener(new SettingsClickListener(this, 3));
        root.findViewById(R.id.settings_copyright).setOnClickListener(new SettingsClickListener(this, 4));
        root.findViewById(R.id.settings_delete_account).setOnClickListener(new SettingsClickListener(this, 5));
        root.findViewById(R.id.settings_delete_modules).setOnClickListener(new SettingsClickListener(this, 6));
        root.findViewById(R.id.settings_login).setOnClickListener(new SettingsClickListener(this, 8));
        root.findViewById(R.id.settings_register).setOnClickListener(new SettingsClickListener(this, 9));
        root.findViewById(R.id.settings_premium).setOnClickListener(new SettingsClickListener(this, 10));
        root.findViewById(R.id.settings_restore).setOnClickListener(new SettingsClickListener(this, 12));
        root.findViewById(R.id.settings_ui_language).setOnClickListener(new SettingsClickListener(this, 14));
        root.findViewById(R.id.settings_structure_language).setOnClickListener(new SettingsClickListener(this, 15));
        root.findViewById(R.id.settings_logout).setOnClickListener(new ConfirmLogoutListener(this));
        updateAccountViews();
        return root;
    }

    /**
     * Shows the rows that fit the current session.
     */
    public final void updateAccountViews() {
        if (root == null) {
            return;
        }
        UserSession session = UserSession.getCurrent();
        boolean guest = UserSession.isGuest();
        String mail = session.getMail();
        accountName.setText(guest || mail == null ? getString(R.string.settings_guest) : mail);
        int guestRows = guest ? View.VISIBLE : View.GONE;
        int memberRows = guest ? View.GONE : View.VISIBLE;
        root.findViewById(R.id.settings_login).setVisibility(guestRows);
        root.findViewById(R.id.settings_register).setVisibility(guestRows);
        root.findViewById(R.id.settings_logout).setVisibility(memberRows);
        root.findViewById(R.id.settings_delete_account).setVisibility(memberRows);
        // Premium is offered until the session has it (computeAction 3).
        root.findViewById(R.id.settings_premium).setVisibility(UserSession.computeAction(session) == 3 ? View.GONE : View.VISIBLE);
    }
}
