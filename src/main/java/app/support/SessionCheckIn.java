package app.support;

import android.util.Log;

import app.content.ContentFetcher;
import app.download.StatusListener;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

/**
 * The session check-in: once the store receipt is known, it is sent with the session's token and
 * uid on a background thread (kept in UserSession.thread); a successful answer refreshes and saves
 * the session. The callback then receives ACTION_AUTO with the outcome.
 */
public final class SessionCheckIn implements StatusListener {
    public final String token;
    public final String uid;
    public final ResultCallback2 callback;

    public SessionCheckIn(String token, String uid, ResultCallback2 callback) {
        this.token = token;
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public void onStatusChanged(final String receipt, boolean enabled) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // Kind 1: the automatic check-in (the restore sends kind 3).
                    ResponseResult result = ContentFetcher.sendReceipt(1, token, uid, receipt);
                    if (result.success && result.source != null) {
                        UserSession session = UserSession.getCurrent();
                        session.applyLoginResponse(null, null, result.source);
                        session.save();
                        success = true;
                    }
                } catch (Exception e) {
                    Log.e("fensaTor", "Session check-in failed", e);
                }
                callback.onResult(AuthAction.ACTION_AUTO, success);
            }
        });
        UserSession.thread = thread;
        thread.start();
    }
}
