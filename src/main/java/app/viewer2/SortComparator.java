/*
 * Orders IntPair values in ascending order of their second field. Both kind branches compare the
 * same way, and target is never read.
 */
package app.viewer2;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;
    public final Object target;

    public SortComparator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int compareByValue(IntPair lhs, IntPair rhs) {
        switch (this.kind) {
            case 0:
                // Integer.compareTo cannot overflow as subtraction can; for second values 3 and 5
                // it returns -1, so the 3 sorts first.
                return Integer.valueOf(lhs.second).compareTo(Integer.valueOf(rhs.second));
            default:
                return Integer.valueOf(lhs.second).compareTo(Integer.valueOf(rhs.second));
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        IntPair lhs = (IntPair) o1;
        IntPair rhs = (IntPair) o2;
        switch (this.kind) {
            case 0:
                return compareByValue(lhs, rhs);
            default:
                return compareByValue(lhs, rhs);
        }
    }
}
