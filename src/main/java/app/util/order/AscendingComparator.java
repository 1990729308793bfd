/*
 * Single shared comparator that orders non-null Comparable values in natural order; reversed
 * returns the shared descending instance instead of building a wrapper.
 */
package app.util.order;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class AscendingComparator implements Comparator {

    public static final AscendingComparator ASCENDING = new AscendingComparator();

    private AscendingComparator() {
    }

    public int compareValues(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override
    public int compare(Object a, Object b) {
        // Both arguments must be mutually Comparable, otherwise the cast or compareTo throws.
        return this.compareValues((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return DescendingComparator.DESCENDING;
    }
}
