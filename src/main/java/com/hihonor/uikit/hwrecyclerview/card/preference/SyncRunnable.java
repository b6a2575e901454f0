/*
 * A task posted by HnCardPreferenceCategory that, when run, recomputes that category's cached
 * first and last visible children.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

/**
 * 刷新分组内首个和最后一个可见的Preference
 */
class SyncRunnable implements Runnable {
    public final HnCardPreferenceCategory category;

    public SyncRunnable(HnCardPreferenceCategory category) {
        this.category = category;
    }

    @Override
    public void run() {
        HnCardPreferenceCategory.sync(category);
    }
}
