package app.ui;

/**
 * Constants shared by the slice thumbnail code.
 */
public final class AppConstants {
    /** Read by SliceThumbnailLoader.onPostExecute and not used further. */
    public static final int zero = 0;

    private AppConstants() {
    }
}
