package app.tasks;

import app.ui.GridFragment;

/**
 * Runnable whose work is chosen by kind. Kind 3 shows a grid page's loading indicator
 * (GridFragment.showLoading) when its reload is still running 500 ms after it was asked for; the
 * reload's end (showLoading(false)) removes it from the page's handler before it runs.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public DelayedRunnable(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((GridFragment) owner).showLoading((Boolean) value);
                break;
            default:
                break;
        }
    }
}
