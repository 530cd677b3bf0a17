package cache;

import android.graphics.Paint;
import android.util.SparseArray;

/**
 * The text alignments of the alignment table, read once by TextOverlaysLayout.
 */
public final class AlignmentCache {
    public static SparseArray<Paint.Align> alignments;

    private AlignmentCache() {
    }
}
