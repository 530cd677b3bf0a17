package app.ui;

/**
 * Wraps an int index. compareTo returns 0 only when both indices match.
 */
public final class IndexKey implements Comparable {
    public final int index;

    public IndexKey(int index) {
        super();
        this.index = index;
    }

    public int compareTo(Object other) {
        int that = ((IndexKey) other).index;
        return this.index == that ? 0 : 1;
    }
}
