package app.concurrent;

import java.util.concurrent.Semaphore;

/**
 * A fixed number of permits for concurrent image downloads.
 */
public final class PermitPool extends Semaphore {
    public PermitPool(int permits) {
        super(permits);
    }
}
