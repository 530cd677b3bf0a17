package app.support;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A module's image archive, opened for reading its entries by name.
 */
public final class ModuleZip implements Closeable {
    private final ZipFile zipFile;

    public ModuleZip(String path) throws IOException {
        this.zipFile = new ZipFile(path);
    }

    /** The entry's content, or null when the archive has no such entry. */
    public InputStream openStream(String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        return entry != null ? zipFile.getInputStream(entry) : null;
    }

    /** Releases the archive's file handle. */
    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
