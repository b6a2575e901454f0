/*
 * Orders HwPositionPair values for sorting. Null pairs go after non-null ones, and non-null pairs
 * follow the reverse of their own compareTo, so larger pairs come first. compare casts both
 * arguments, so a sorted list must hold only pairs or nulls.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Comparator;

class PositionPairComparator implements Comparator {
    public final HwRecyclerView recyclerView;

    public PositionPairComparator(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int comparePairs(HwPositionPair position1, HwPositionPair position2) {
        if (position1 == null && position2 == null) {
            return 0;
        } else if (position1 == null || position2 == null) {
            return position1 == null ? 1 : -1;
        } else {
            return position2.compareTo(position1);
        }
    }

    @Override
    public int compare(Object left, Object right) {
        return comparePairs((HwPositionPair) left, (HwPositionPair) right);
    }
}
