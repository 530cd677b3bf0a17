/*
 * Callback for download progress: percent done, bytes so far, and expected total.
 */
package com.ixrivan.imaioswebandroid.utils;

public interface ProgressListener {
    void onProgress(Integer percent, Long downloadedSize, Long totalSize);
}
