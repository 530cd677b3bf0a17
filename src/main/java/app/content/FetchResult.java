package app.content;

import com.ixrivan.imaioswebandroid.utils.DownloadResult;

/**
 * What a module download reports: the bytes downloaded so far, all modules counted, and the
 * download's outcome.
 */
public final class FetchResult {
    public final long downloadedBytes;
    public final DownloadResult status;

    public FetchResult(long downloadedBytes, DownloadResult status) {
        this.downloadedBytes = downloadedBytes;
        this.status = status;
    }
}
