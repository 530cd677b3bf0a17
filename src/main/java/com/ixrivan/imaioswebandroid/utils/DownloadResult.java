package com.ixrivan.imaioswebandroid.utils;

/**
 * The outcome of one download: whether it succeeded, the error, and the server's message.
 */
public final class DownloadResult {
    public final boolean success;
    public final Exception error;
    public final String body;

    public DownloadResult(boolean success, Exception error, String body) {
        this.success = success;
        this.error = error;
        this.body = body;
    }
}
