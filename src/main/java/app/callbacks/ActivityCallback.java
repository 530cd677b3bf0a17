package app.callbacks;

/**
 * Marker for holders that hand an activity to code expecting a callback.
 */
public interface ActivityCallback {
}
