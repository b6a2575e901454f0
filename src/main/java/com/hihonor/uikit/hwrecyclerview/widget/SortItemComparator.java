/*
 * Orders SortItems for the alpha-indexer adapter, using the supplied CharSequence comparator.
 * Items are compared first by null sort text, then by the index string that the adapter's index
 * map gives each text, and then by the text itself. The adapter's pound-sign rule and, under a
 * Chinese default locale, its Chinese index order are applied before the plain index comparison.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Comparator;
import java.util.Locale;

class SortItemComparator implements Comparator<HwAlphaIndexerRecyclerMainAdapter.SortItem> {
    public final HwAlphaIndexerRecyclerMainAdapter adapter;

    public final Comparator<CharSequence> comparator;

    public SortItemComparator(HwAlphaIndexerRecyclerMainAdapter adapter, Comparator<CharSequence> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;
    }

    @Override
    public int compare(HwAlphaIndexerRecyclerMainAdapter.SortItem leftItem, HwAlphaIndexerRecyclerMainAdapter.SortItem rightItem) {
        // With no comparator, every pair compares equal and the order is left to the sort.
        if (this.comparator == null) {
            return 0;
        }
        String leftText = leftItem.getSortText();
        String rightText = rightItem.getSortText();
        // Items with null sort text go before all others and are equal among themselves.
        if (leftText == null) {
            return rightText == null ? 0 : -1;
        } else if (rightText == null) {
            return 1;
        }

        // The index is looked up in the adapter's map on each compare, keyed by the item's sort
        // text.
        String lIndex = HwAlphaIndexerRecyclerMainAdapter.getIndexMap(this.adapter).get(leftText);
        String rIndex = HwAlphaIndexerRecyclerMainAdapter.getIndexMap(this.adapter).get(rightText);
        // Items without an index are sorted after all indexed items.
        boolean specialCharacter = "".equals(lIndex) && "".equals(rIndex);
        if (specialCharacter) {
            return this.comparator.compare(leftText, rightText);
        } else if ("".equals(lIndex) && !"".equals(rIndex)) {
            return 1;
        } else if ("".equals(rIndex) && !"".equals(lIndex)) {
            return -1;
        } else if (HwAlphaIndexerRecyclerMainAdapter.isPoundSignLast(this.adapter)) {
            // When the adapter puts the pound sign last, "#" sorts after any other index; for
            // example, "#" against "A" gives 1.
            if (!lIndex.equals(rIndex)) {
                if ("#".equals(lIndex)) {
                    return 1;
                } else if ("#".equals(rIndex)) {
                    return -1;
                }
            }
        }

        // A nonzero result from the adapter's Chinese order decides the pair; 0 falls through to
        // the plain comparator.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            int ret = HwAlphaIndexerRecyclerMainAdapter.compareChineseIndex(this.adapter, lIndex, rIndex);
            if (ret != 0) {
                return ret;
            }
        }

        int ret = this.comparator.compare(lIndex, rIndex);
        // For equal indexes, such as "A" and "A", the full sort texts decide the order.
        return ret == 0 ? this.comparator.compare(leftText, rightText) : ret;
    }
}
