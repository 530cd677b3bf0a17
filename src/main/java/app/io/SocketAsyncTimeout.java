/*
 * Implements an AsyncTimeout for one socket. A timed-out operation is ended by closing the socket.
 * Close failures are logged at WARNING under the "okio.Okio" logger instead of being thrown,
 * except AssertionErrors that SocketErrors does not classify as ignorable.
 */
package app.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sockets.SocketErrors;

public final class SocketAsyncTimeout extends AsyncTimeout {
    public final Socket socket;

    public final Logger logger;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
        this.logger = Logger.getLogger("okio.Okio");
    }

    /**
     * Builds a SocketTimeoutException with message "timeout", chaining io as its cause when io is
     * non-null.
     */
    @Override
    public final IOException newTimeoutException(IOException io) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        if (io != null) {
            socketTimeoutException.initCause(io);
        }
        return socketTimeoutException;
    }

    /**
     * Closing the socket is what ends I/O blocked on it.
     */
    @Override
    public final void closeTimedOutSocket() {
        Logger logger = this.logger;
        Socket socket = this.socket;

        try {
            socket.close();

        } catch (AssertionError e) {
            // An AssertionError is logged only when SocketErrors.isIgnorable accepts it; any other
            // AssertionError propagates to the caller.
            if (!SocketErrors.isIgnorable(e)) {
                throw e;
            }
            logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);

        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        }

    }
}
