/*
 * Forwards each incoming intent, with its data and extras, to the modules screen once the splash
 * has completed, or to the splash screen with a custom transition before that, in a fresh task. It
 * then finishes itself, so it never stays on screen.
 */
package fensator.library.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public class DeepLinkEntryPointActivity extends AbstractActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        launchTarget(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is reused, the new intent is forwarded the same way as the first one.
        launchTarget(intent);
    }

    public final void launchTarget(Intent intent) {
        final Bundle options;
        if(FensaTorApplication.splashCompleted) {
            options = null;
            intent.setClass(this, ModulesActivity.class);
        } else {
            options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.app_link_out_transition, R.anim.app_link_out_transition).toBundle();
            intent.setClass(this, SplashScreenActivity.class);
        }
        // setFlags replaces any flags the incoming intent had; NEW_TASK with CLEAR_TASK makes the
        // target the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ContextCompat.startActivity(this, intent, options);
        finish();
    }
}
