/*
 * Gives the rollback rule detector the recycler's current vertical scroll offset, as computed by
 * computeVerticalScrollOffset, whenever the detector asks for it.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

/**
 * Rollback Scroll Listener class
 *
 */
class RollbackScrollListener implements HwRollbackRuleDetector.RollBackScrollListener {
    public final HwRecyclerView recyclerView;

    public RollbackScrollListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getScrollYDistance() {
        return recyclerView.computeVerticalScrollOffset();
    }
}
