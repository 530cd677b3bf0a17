/*
 * Routes a sign-in failure for one client to the ClientManager's handler and fails that client's
 * record. notifySignInFailed only posts a runnable carrying this object and the error, so its
 * caller returns at once. notifySignInFailedInternal looks up the ClientRecord stored under
 * clientKey. It sends the record's listener a text naming the listener class and the error, then
 * calls fail on the record.
 */
package app.anatomy.core;

import java.util.Set;

import app.apiclients.ClientKey;
import app.apiclients.ClientManager;
import app.apiclients.ClientRecord;
import app.client.ClientHandle;
import app.connection.ConnectionError;
import app.gmsclient.ConnectionCallbacks;
import app.gmsclient.SignInClient;
import app.gmsclient.SignInListener;
import app.preconditions.Preconditions;

public final class SignInFailureHandler implements ConnectionCallbacks {
    public final Object manager;
    public Object pendingResult = null;
    public Set pendingKeys = null;
    public boolean resolved = false;
    public final ClientHandle client;
    public final ClientKey clientKey;

    public SignInFailureHandler(ClientManager clientManager, SignInClient signInClient, ClientKey clientKey) {
        this.manager = clientManager;
        this.client = signInClient;
        this.clientKey = clientKey;
    }

    @Override
    public final void notifySignInFailed(ConnectionError connectionError) {
        ((ClientManager) this.manager).handler.post(new androidx.appcompat.widget.j_2(11, this, connectionError));
    }

    public final void notifySignInFailedInternal(ConnectionError connectionError) {
        // A key with no record makes this call do nothing.
        ClientRecord clientRecord = (ClientRecord) ((ClientManager) this.manager).records.get(this.clientKey);
        if (clientRecord != null) {
            // checkNotNull runs before the message is sent, so a record without its options lock
            // stops here with nothing delivered.
            Preconditions.checkNotNull(clientRecord.options.lock);
            SignInListener signInListener = clientRecord.listener;
            String name = signInListener.getClass().getName();
            String valueOf = String.valueOf(connectionError);
            // The extra capacity of 25 covers the fixed text: 19 characters of "onSignInFailed for
            // " plus 6 of " with ".
            signInListener.onMessage(new StringBuilder(name.length() + 25 + valueOf.length()).append("onSignInFailed for ").append(name).append(" with ").append(valueOf).toString());
            clientRecord.fail(connectionError, null);
        }
    }
}
