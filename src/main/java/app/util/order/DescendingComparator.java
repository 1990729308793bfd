/*
 * Single shared comparator for reverse natural order of non-null Comparable values, paired with
 * the ascending one through reversed.
 */
package app.util.order;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class DescendingComparator implements Comparator {

    public static final DescendingComparator DESCENDING = new DescendingComparator();

    private DescendingComparator() {
    }

    public int compareValues(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // Swapping the operands flips the order: for 2 and 5 it returns 5.compareTo(2), a positive
        // value, so 5 sorts before 2.
        return b.compareTo(a);
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareValues((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return AscendingComparator.ASCENDING;
    }
}
