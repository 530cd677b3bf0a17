/*
 * Reports the outcome of billing setup back to a RegisterFragment. A nonzero response code shows a
 * long toast and logs the code and debug message through Analytics, and then the fragment's
 * loading state is switched off. onDone and onPurchasesUpdated do nothing.
 */
package app.ui;

import android.widget.Toast;

import app.analytics.Analytics;
import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ResultListener;

import fensator.library.application.FensaTorApplication;

import java.util.List;

public final class BillingInitListener implements ResultListener, BillingSetupListener {

    public final RegisterFragment owner;

    public BillingInitListener(final RegisterFragment c) {

        super();
        this.owner = c;
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onPurchasesUpdated(final BillingResult result, final List list) {
    }

    @Override
    public final void onResult(final BillingResult result) {

        // A nonzero result.responseCode shows a toast and logs result.responseCode and
        // result.debugMessage.
        if (result.responseCode != 0) {
            Toast.makeText(FensaTorApplication.instance, "Couldn't initialise Google Play Store", Toast.LENGTH_LONG).show();
            Analytics.logError("Play Store setup error: [" + result.responseCode + "]:" + result.debugMessage, "None");
        }

        // Runs on success and failure alike, so the loading state is cleared whether or not setup
        // worked.
        this.owner.setLoading(false);
    }
}
