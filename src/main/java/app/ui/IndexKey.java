package app.ui;

/**
 * Wraps an int index (a series id). compareTo orders by index, as the TreeMap lookups need.
 */
public final class IndexKey implements Comparable {
    public final int index;

    public IndexKey(int index) {
        super();
        this.index = index;
    }

    public int compareTo(Object other) {
        int that = ((IndexKey) other).index;
        return Integer.compare(this.index, that);
    }
}
