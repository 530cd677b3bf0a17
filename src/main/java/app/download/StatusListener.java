/*
 * Callback that reports a status change as a key with an enabled or disabled state.
 */
package app.download;

public interface StatusListener {
    void onStatusChanged(String key, boolean enabled);
}
