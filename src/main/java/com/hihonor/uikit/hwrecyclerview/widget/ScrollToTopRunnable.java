/*
 * Scrolls the list to the top. If spring scroll-to-top is on and the list is already at the top,
 * it hands off to handleSpringScrollToTop. Otherwise it prepares the scroll and smooth-scrolls to
 * position 0, and when isRollbackRequired is false it posts a scroll-used event and marks a
 * rollback as pending.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

/**
 *  Scroll to the top class.
 *
 *
 */
class ScrollToTopRunnable implements Runnable {
    public final HwRecyclerView recyclerView;

    public ScrollToTopRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        if (HwRecyclerView.isSpringScrollToTopEnabled(recyclerView) && HwRecyclerView.isAtTop(recyclerView)) {
            recyclerView.handleSpringScrollToTop();
            return;
        }
        HwRecyclerView.prepareScrollToTop(recyclerView);
        recyclerView.smoothScrollToPosition(0);

        if (!HwRecyclerView.isRollbackRequired(recyclerView)) {
            recyclerView.mRollbackRuleDetectorProxy.postScrollUsedEvent();
            HwRecyclerView.setRollbackPending(recyclerView, true);
        }
    }
}
