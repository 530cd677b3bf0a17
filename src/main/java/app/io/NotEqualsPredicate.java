/*
 * Implements a two-argument predicate that reports whether the first object does not equal the
 * second.
 */
package app.io;

import predicate.PairPredicate;

public final class NotEqualsPredicate implements PairPredicate {
    /**
     * The constructor argument is ignored and not stored.
     */
    public NotEqualsPredicate(Object obj) {
    }

    @Override
    public final boolean notEquals(Object obj, Object obj2) {
        return !obj.equals(obj2);
    }
}
