package app.ui;

import android.widget.Toast;

import app.analytics.Analytics;

import fensator.library.application.FensaTorApplication;

import java.util.List;

public final class BillingInitListener implements y1.e_2, y1.p_2 {

    public final RegisterFragment owner;

    public BillingInitListener(final RegisterFragment c) {

        super();
        this.owner = c;
    }

    @Override
    public final void c() {
    }

    @Override
    public final void a(final y1.i_2 result, final List list) {
    }

    @Override
    public final void b(final y1.i_2 result) {

        // A nonzero result.b shows a toast and logs result.b and result.c.
        if (result.b != 0) {
            Toast.makeText(FensaTorApplication.instance, "Couldn't initialise Google Play Store", Toast.LENGTH_LONG).show();
            Analytics.logError("Play Store setup error: [" + result.b + "]:" + result.c, "None");
        }

        // Loading is switched off on both paths.
        this.owner.setLoading(false);
    }
}
