/*
 * Receives the outcome of billing setup for the login screen. A non-zero response code shows a
 * toast and logs the code with its debug message. In every case the fragment's isWaiting flag is
 * cleared and its visibility refreshed, so the screen stops waiting whether setup worked or not.
 * The done and purchase-update callbacks do nothing.
 */
package app.ui;

import android.widget.Toast;

import app.analytics.Analytics;

import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ResultListener;

import fensator.library.application.FensaTorApplication;

import java.util.List;

public final class PlayStoreSetupListener2 implements ResultListener, BillingSetupListener {
    public final LoginFragment activity;

    public PlayStoreSetupListener2(LoginFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BillingResult result) {
        int statusCode = result.responseCode;
        // A response code of 0 is success; any other value is reported.
        if (statusCode != 0) {
            Toast.makeText(
                    FensaTorApplication.instance,
                    "Couldn't initialise Google Play Store",
                    Toast.LENGTH_LONG)
                    .show();
            // For example, code 3 with message "x" is logged as "Play Store setup error: [3]:x".
            Analytics.logError("Play Store setup error: [" + result.responseCode + "]:" + result.debugMessage, "None");
        }

        this.activity.isWaiting = false;
        this.activity.refreshVisibility();
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
    }
}
