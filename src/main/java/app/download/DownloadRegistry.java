package app.download;

import java.util.ArrayList;

/**
 * Shared state of the image streaming: the slice the viewer shows (downloads start next to it)
 * and the list positions already claimed by a download task, so that no image is fetched twice.
 * Reads and writes hold the class lock.
 */
public final class DownloadRegistry {
    public static int currentIndex;
    public static ArrayList<Integer> entries = new ArrayList<>();

    public static Object getLock() {
        return DownloadRegistry.class;
    }

    /**
     * Claims a list position for the calling task; false when another task has it.
     */
    public static boolean canDownload(int position) {
        synchronized (DownloadRegistry.class) {
            if (entries.contains(position)) return false;
            entries.add(position);
            return true;
        }
    }

    public static void setCurrentIndex(int index) {
        synchronized (DownloadRegistry.class) {
            currentIndex = index;
        }
    }
}
