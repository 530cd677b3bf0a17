/*
 * Implements a Timeout that keeps no deadline or timeout; each setter returns the same instance,
 * so chained calls still work.
 */
package app.io;

import java.util.concurrent.TimeUnit;

/**
 * The overridden methods store nothing, so a caller gets no time limit from this object.
 */
public final class NoOpTimeout extends Timeout {
    @Override
    public final Timeout deadline(long duration) {
        return this;
    }

    @Override
    public final void clearDeadline() {
    }

    @Override
    public final Timeout timeout(long timeout, TimeUnit unit) {
        return this;
    }
}
