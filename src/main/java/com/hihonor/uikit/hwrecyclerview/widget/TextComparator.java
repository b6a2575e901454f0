/*
 * Orders index strings. An empty string sorts last, and "#" also goes last when the adapter asks
 * for it. Under a Chinese default locale the adapter's Chinese order is tried next; otherwise, or
 * on a tie, the supplied comparator decides.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.Comparator;
import java.util.Locale;

class TextComparator implements Comparator<String> {
    public final HwAlphaIndexerRecyclerMainAdapter adapter;

    public final Comparator<CharSequence> comparator;

    public TextComparator(HwAlphaIndexerRecyclerMainAdapter adapter, Comparator<CharSequence> comparator) {
        this.adapter = adapter;
        this.comparator = comparator;
    }

    @Override
    public int compare(String s1, String s2) {
        // For example, compare("", "B") gives 1 and compare("B", "") gives -1.
        if ("".equals(s1)) {
            return 1;
        } else if ("".equals(s2)) {
            return -1;
        } else if (HwAlphaIndexerRecyclerMainAdapter.isPoundSignLast(this.adapter)) {
            if ("#".equals(s1)) {
                return 1;
            } else if ("#".equals(s2)) {
                return -1;
            }
        }

        // A nonzero result from compareChineseIndex wins; 0 falls back to the plain comparator.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            int ret = HwAlphaIndexerRecyclerMainAdapter.compareChineseIndex(this.adapter, s1, s2);
            if (ret != 0) {
                return ret;
            }
        }

        return this.comparator.compare(s1, s2);
    }
}
