/*
 * The flag is a single boolean rather than a count, so whichever of onAvailable or onLost runs
 * last sets its value, whichever network that call concerns.
 */
package app.download;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import fensator.library.application.FensaTorApplication;

/**
 * Mirrors network presence into FensaTorApplication.networkCallbackRegistered: set by onAvailable,
 * cleared by onLost.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {

        FensaTorApplication.networkCallbackRegistered = true;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // While the flag is false, the method returns before checking the capabilities.
        if (!FensaTorApplication.networkCallbackRegistered) {
            return;
        }
        networkCapabilities.hasTransport(1);
    }

    @Override
    public final void onLost(Network network) {

        FensaTorApplication.networkCallbackRegistered = false;
    }
}
