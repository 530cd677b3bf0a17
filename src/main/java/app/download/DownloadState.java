package app.download;

/**
 * The module download queue shared by the module grid pages: one executor running one download at
 * a time, the progress of each queued module (a list of DownloadProgress) and the listener told
 * of progress (an IndexedRefreshListener).
 */
public final class DownloadState {
    public static DownloadState instance;

    public Object executor;
    public java.util.List progressList;
    public Object listener;
    /** Bytes already downloaded, handed to each module download. */
    public long downloadContext;
}
