/*
 * Progress record for one module, keyed by code and starting at 0. Equality and hash use the key
 * only and ignore progress, so a fresh instance built from a code finds the stored entry through
 * indexOf.
 */
package app.download;

import java.util.Objects;

public final class DownloadProgress {
    public final String key;
    public int progress;

    public DownloadProgress(String key) {
        this.key = key;
        this.progress = 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && DownloadProgress.class == obj.getClass()) {
            return Objects.equals(this.key, ((DownloadProgress) obj).key);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Objects.hash(this.key);
    }
}
