/*
 * Polls the shared billing client on a timer. Once the client is null or not ready, it asks the
 * application to run a SessionCheckIn built from the stored title, message and callback, then
 * stops polling.
 */
package app.support;

import com.android.billingclient.api.BillingClient;

import fensator.library.application.FensaTorApplication;

import java.util.Timer;
import java.util.TimerTask;

public final class DialogDelayTask extends TimerTask {
    public final ResultCallback2 callback;
    public final String title;
    public final String message;
    public final Timer timer;

    public DialogDelayTask(ResultCallback2 callback, String title, String message, Timer timer) {
        this.callback = callback;
        this.title = title;
        this.message = message;
        this.timer = timer;
    }

    @Override
    public void run() {
        BillingClient connection = BillingHelper.billingClient;
        boolean showDialog = (connection == null || !connection.isReady());

        if (showDialog) {
            FensaTorApplication.runWithCallback(new SessionCheckIn(title, message, callback));

            // Cancelling both the timer and this task stops later ticks from queuing the check-in
            // again.
            timer.cancel();

            cancel();
        }
    }
}
