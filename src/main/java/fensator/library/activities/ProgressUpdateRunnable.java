package fensator.library.activities;

/**
 * Runnable that passes the size of the content to download to the splash progress fragment.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final SplashScreenActivity.ProgressFragment fragment;
    public final long value;

    /**
     * Value is the total bytes the task would download; it is handed to showWifiWarning.
     */
    public ProgressUpdateRunnable(final SplashScreenActivity.ProgressFragment fragment, final long value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public void run() {
        fragment.showWifiWarning(value);
    }
}
