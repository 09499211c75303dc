/*
 * Comparison helpers that sort null before any non-null value and otherwise defer to the values'
 * natural order.
 */
package app.util2;

import java.util.Comparator;

abstract class Comparators {

    /**
     * Identical references, including two nulls, give 0, and (null, "a") gives -1. Two non-nulls
     * use compareTo, which can throw ClassCastException if the raw Comparables are of incompatible
     * types.
     */
    public static int compareNullsFirst(
            Comparable key, Comparable key1) {
        if (key == key1) {
            return 0;
        } else if (key == null) {
            return -1;
        } else if (key1 == null) {
            return 1;
        } else {
            return key.compareTo(key1);
        }
    }

    /**
     * Returns the shared ORDER instance held by NullsFirstOrdering, so no new comparator is
     * created per call.
     */
    public static Comparator nullsFirstOrder() {
        return NullsFirstOrdering.ORDER;
    }
}
