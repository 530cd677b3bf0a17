/*
 * Sets the target LogoutDialogFragment's playServicesMissing flag to true from each of the four
 * Play services task callbacks. The flag is set the same way whether the task succeeded, failed,
 * was cancelled or only completed, so it records only that some callback ran.
 */
package app.ui;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class CompletionFlagListener implements OnSuccessListener, OnFailureListener, OnCanceledListener, OnCompleteListener {

    public final LogoutDialogFragment target;

    public CompletionFlagListener(LogoutDialogFragment target) {
        super();
        this.target = target;
    }

    /**
     * One instance can be registered for any combination of these callbacks.
     */
    @Override
    public void onComplete(Task result) {
        this.target.playServicesMissing = true;
    }

    @Override
    public void onCanceled() {
        this.target.playServicesMissing = true;
    }

    @Override
    public void onFailure(Exception exception) {
        this.target.playServicesMissing = true;
    }

    @Override
    public void onSuccess(Object result) {
        this.target.playServicesMissing = true;
    }
}
