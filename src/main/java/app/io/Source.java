/*
 * Declares a byte origin: read moves up to max bytes into a Buffer and returns a long count, and
 * timeout exposes its time limit.
 */
package app.io;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    public abstract Timeout timeout();

    public abstract long read(Buffer buffer, long max);
}
