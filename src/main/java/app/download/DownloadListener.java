package app.download;

/**
 * Told of a module download's progress, in percent.
 */
public interface DownloadListener {
    void onProgress(String moduleCode, int percent);
}
