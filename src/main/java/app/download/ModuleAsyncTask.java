package app.download;

import android.os.AsyncTask;

import app.analytics.Analytics;
import app.network.NetworkException;

import fensator.library.application.FensaTorApplication;

import java.io.IOException;

/**
 * Mode 0 fetches messages for a listener; any other mode calls sendPageTag.
 */
public final class ModuleAsyncTask extends AsyncTask {
    public final int mode;

    public ModuleAsyncTask(int mode) {
        this.mode = mode;
    }

    /**
     * Failures are printed and sent to Analytics, never rethrown; the result is always null.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                try {
                    // The first param must be a ModuleListener, or the cast throws.
                    FensaTorApplication.fetchMessages((ModuleListener) params[0]);
                } catch (IOException | NetworkException error) {
                    error.printStackTrace();
                    Analytics.reportError(error, "Messages : error: " + error.getMessage(), false, "None", -1);
                }
                return null;
            default:
                // Needs two String params, otherwise ClassCastException or
                // ArrayIndexOutOfBoundsException. They may arrive as an Object[] (execute(a, b)).
                String[] args = {(String) params[0], (String) params[1]};
                try {
                    FensaTorApplication.sendPageTag(args[0], args[1]);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    Analytics.reportError(ioException, "SCHOLARLY IQ : error: " + ioException.getMessage(), false, "None", -1);
                } catch (NetworkException networkException) {
                    networkException.printStackTrace();
                    Analytics.reportError(networkException, "SCHOLARLY IQ : error: " + networkException.getMessage(), false, "None", -1);
                }
                return null;
        }
    }
}
