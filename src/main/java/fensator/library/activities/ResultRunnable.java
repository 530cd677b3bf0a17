package fensator.library.activities;

import app.support.AuthAction;

/**
 * Hands an account action's result to the screen's message handler, on the UI thread.
 */
public final class ResultRunnable implements Runnable {
    public final AbstractMenuActivity activity;
    public final AuthAction action;
    public final boolean success;

    public ResultRunnable(AbstractMenuActivity activity, AuthAction action, boolean success) {
        this.activity = activity;
        this.action = action;
        this.success = success;
    }

    @Override
    public void run() {
        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(action.code, Boolean.valueOf(success)));
    }
}
