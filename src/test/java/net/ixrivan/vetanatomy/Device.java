/*
 * Sets the Robolectric device's connectivity and external storage before a screen reads them. The
 * network helpers replace the connectivity manager's active network through its shadow, and the
 * storage helper mounts external storage and registers disk statistics for the modules directory.
 */
package net.ixrivan.vetanatomy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The emulated device's network and storage, as the tests and the start need them. */
public final class Device {
    private Device() {
    }

    /**
     * Null leaves the device with no active network.
     */
    private static void network(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public static void onWifi() {
        // A connected, available Wi-Fi network. onMobileData differs only in the mobile type.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void onMobileData() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void offline() {
        network(null);
    }

    /** A device whose external storage is mounted with room for the modules (4 GB free). */
    public static void withFreeSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // The stats apply to this directory under the app's external files dir.
        String dir = context.getExternalFilesDir(null).getAbsolutePath() + "/v5/.files";
        // Sets 1 << 20 = 1,048,576 blocks for total, free and available. At the shadow's 4096-byte
        // blocks that is 4 GiB.
        ShadowStatFs.registerStats(dir, 1 << 20, 1 << 20, 1 << 20);
    }
}
