/*
 * Reads the local file header of a ZIP entry at a known offset and works out where that entry's
 * data begins. The caller sets localHeaderOffset first and then calls readLocalHeader, which fills
 * in dataStart.
 */
package app.support;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public final class ZipLocalHeader {
    public final File file;
    public int compressionMethod;
    public long compressedLength;
    public long localHeaderOffset;
    /** The offset of the data, i.e. after the local file header's name, extra field, etc. */
    public long dataStart = -1;

    public ZipLocalHeader(File f) {
        file = f;
    }

    /**
     * The buffer must be backed by an array of at least 30 bytes and be little-endian, so that the
     * standard signature bytes read as 0x04034B50; on a bad signature or read error dataStart
     * keeps its previous value.
     */
    public final void readLocalHeader(RandomAccessFile file, ByteBuffer header) {
        long localHeaderOffset = this.localHeaderOffset;
        try {
            file.seek(localHeaderOffset);
            file.readFully(header.array());
            int sig = header.getInt(0);
            if (sig != 67324752) {
                Log.w("zipro", "didn't find signature at start of lfh");
                throw new IOException();
            }
            // The data begins after the 30-byte fixed header plus the file name length at offset
            // 26 and the extra field length at offset 28, both read as unsigned; for example,
            // offset 100 with a 10-byte name and 4 extra bytes gives 144.
            this.dataStart = localHeaderOffset + 30 + ((header.getShort(26) & 65535) + (header
                    .getShort(28) & 65535));
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
