/*
 * Passes a finished PendingTask on to a waiting continuation: a cancelled task cancels it, a
 * successful task resumes it with the result, and a failed task resumes it with a failure wrapping
 * the exception. onComplete casts the continuation to CancellableResumable, which the constructor
 * requires.
 */
package app.tasks;

import continuations.CancellableResumable;
import continuations.Resumable;

import tasks.CompletionListener;
import tasks.PendingTask;
import tasks.PendingTaskImpl;

import util.Checks;

public final class ResultForwarder implements CompletionListener {

    public final Resumable completer;

    public ResultForwarder(CancellableResumable completer) {
        this.completer = completer;
    }

    @Override
    public void onComplete(PendingTask task) {
        Exception exception = task.getException();
        if (exception == null) {
            // Cancellation is checked only when there is no exception; the cast assumes
            // PendingTaskImpl.
            if (((PendingTaskImpl) task).canceled) {
                ((CancellableResumable) completer).cancel(null);
            } else {
                ((CancellableResumable) completer).resumeWith(task.getResult());
            }
        } else {
            ((CancellableResumable) completer).resumeWith(Checks.failureOf(exception));
        }
    }
}
