package app.tasks;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that runs each command immediately on the calling thread.
 */
public final class DirectExecutor implements Executor {
    /**
     * Runs each command on the caller's thread before returning; anything the command throws
     * reaches the caller of execute.
     */
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
