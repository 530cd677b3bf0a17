package app.sort;

import java.util.Comparator;

import app.images.ImageEntry;

/**
 * Orders the image entries of a download list. Kind 10: by slice position, then contrast.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        ImageEntry first = (ImageEntry) a;
        ImageEntry second = (ImageEntry) b;
        int byIndex = Integer.compare(first.index, second.index);
        return byIndex != 0 ? byIndex : first.name.compareTo(second.name);
    }
}
