/*
 * Polls a remote capping status for the current user and device and broadcasts the result within
 * the app. enqueue first makes sure screens get receivers, then queues the work. onHandleWork
 * replaces any running timer with one that runs a CappingTimerTask every ten seconds, the first
 * after ten. fetchStatus builds the query, fetches JSON, copies its fields into static state and
 * sends CAPPING_RECEIVER_BROADCAST, which CappingReceiver turns into showing or dismissing the
 * alert. All state is static and shared across calls.
 */
package fensator.library.web;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.support.UserSession;

import com.ixrivan.imaioswebandroid.utils.ResponseUtils;

import fensator.library.application.FensaTorApplication;

import app.network.NetworkException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingService extends JobIntentService {
    /**
     * Last path requested; it is reset to unregistered after a bye request returns.
     */
    public static String path = "unregistered";
    public static Timer timer;
    public static Boolean success = false;
    /**
     * Null until the first response has been parsed.
     */
    public static Boolean blocked;
    public static String message = "";
    public static Boolean paused;
    public static Boolean determined;
    /**
     * When true, the next fetchStatus requests hello with determined=1 whatever path it is passed,
     * then clears this flag.
     */
    public static Boolean initialRequest = false;
    // Set when the user chose to go on using this device from the capping page (anat://capping-ok).
    public static Boolean cappingAccepted = false;

    public static void enqueue(Context context, Intent intent) {
        try {
            CappingReceiver.registerForScreens(context);
            // 66 is the job id; an IllegalArgumentException is caught and dropped, so a failed
            // enqueue starts no polling.
            JobIntentService.enqueueWork(context, CappingService.class, 66, intent);
        } catch (IllegalArgumentException e) {
            e.getMessage();
        }
    }

    // Polls the capping status every ten seconds
    @Override
    public final void onHandleWork(final Intent intent) {
        // Cancelling the old static timer first keeps a single polling loop even when work is
        // enqueued many times.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        final TimerTask callback = new CappingTimerTask(this, 1);
        timer.schedule(callback, 10000, 10000);
    }

    public static void fetchStatus(final String path) {
        if (initialRequest) {
            CappingService.path = "hello";
        } else {
            CappingService.path = path;
        }

        try {

            // Example with initialRequest true: the path becomes hello and the query reads
            // ?user=<uid>&brand=<brand>&device=a_<muid>&tolerance=&determined=1; tolerance is
            // always sent empty.
            String params = "?user=" + URLEncoder.encode(String.valueOf(UserSession.getCurrent().getUid()), "UTF-8");

            String defaultValue = "UNKNOWN";
            String brand = defaultValue;
            // Falls back to UNKNOWN only if UTF-8 encoding is unsupported.
            try {
                brand = URLEncoder.encode("418052", "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            params = params + "&brand=" + brand;

            params = params + "&device=" + URLEncoder.encode("a_" + FensaTorApplication.getMuid(), "UTF-8");

            params = params + "&tolerance=";
            if (initialRequest) {
                params = params + "&determined=1";
                initialRequest = false;
            }

            ArrayList cookies = new ArrayList<>();

            // The cookie list is passed to fetchRaw and then handed to handleResults.
            String statusJSON= ResponseUtils.fetchRaw(new URL("https://api.vendor.example/c/" + CappingService.path + params), true, cookies);
            FensaTorApplication.handleResults(cookies);

            // This is skipped if the fetch throws, so the path then stays bye.
            if (CappingService.path.equals("bye")) {
                CappingService.path = "unregistered";
            }

            try {
                Intent intent = new Intent("CAPPING_RECEIVER_BROADCAST");
                JSONObject jsonObject = new JSONObject(statusJSON);

                // A missing or wrongly typed key throws before the broadcast, so fields assigned
                // above it keep their new values and nothing is sent.
                success = jsonObject.getBoolean("success");
                blocked = jsonObject.getBoolean("block");
                message = jsonObject.getString("message");

                paused = jsonObject.getBoolean("pause");
                determined = jsonObject.getBoolean("determined");

                intent.putExtra("success", success);
                intent.putExtra("block", blocked);
                intent.putExtra("message", message);
                intent.putExtra("pause", paused);
                intent.putExtra("determined", determined);
                LocalBroadcastManager.getInstance(FensaTorApplication.instance).sendBroadcast(intent);
            } catch (JSONException e) {
                e.getMessage();
            }
        } catch (IOException e) {
            e.getMessage();
        } catch (NetworkException e) {
            e.getMessage();
        }
    }
}
