/*
 * Keeps every screen in the application-wide locale and locks phones to portrait. The locale is
 * applied to the base context before it is attached, applied again on each resume, and pushed into
 * the application resources on configuration changes. isPhone reads a boolean resource, so the
 * answer follows the resource qualifiers rather than measured size.
 */
package fensator.library.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import fensator.library.application.FensaTorApplication;

import java.util.Locale;

import net.ixrivan.vetanatomy.R;

public abstract class AbstractActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context base) {
        FensaTorApplication.applyLocale(base);
        super.attachBaseContext(base);
    }

    public boolean isPhone() {
        return !getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final Locale applicationLocale = FensaTorApplication.getApplicationLocale();
        // Both the default locale and the incoming configuration are overridden, so the resources
        // updated below keep the application locale and not the system one.
        Locale.setDefault(applicationLocale);
        newConfig.setLocale(applicationLocale);

        final Resources resources = FensaTorApplication.instance.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        resources.updateConfiguration(newConfig, displayMetrics);
        FensaTorApplication.instance.getResources().updateConfiguration(newConfig, displayMetrics);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation lock is requested only when the is_tablet resource is false.
        if (isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        FensaTorApplication.applyLocale(this);
        super.onResume();
    }
}
