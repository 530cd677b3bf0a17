/*
 * Declares a byte destination: write moves byteCount bytes from a Buffer, flush pushes out
 * buffered data, timeout exposes its time limit, and close releases it.
 */
package app.io;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    public abstract void write(Buffer buffer, long byteCount);

    @Override
    public abstract void flush();

    public Timeout timeout();

    @Override
    public abstract void close();
}
