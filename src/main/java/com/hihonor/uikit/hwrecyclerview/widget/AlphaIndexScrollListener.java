/*
 * Listens to a RecyclerView's scrolling and asks its AlphaIndexScroller to recompute the selected
 * section after each scroll callback. Grid layouts ignore callbacks that did not move along their
 * scroll axis. For example, a sideways delta on a vertical grid triggers no update.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

/**
 * Keeps the selected section in sync with the scrolled list.
 */
class AlphaIndexScrollListener extends OnScrollListener {

    public final AlphaIndexScroller scroller;

    public AlphaIndexScrollListener(AlphaIndexScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // RecyclerView also calls onScrolled after layout with zero deltas.
        if (null != recyclerView && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager, so its orientation is compared with the
            // LinearLayoutManager constants.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Grid layouts skip callbacks with no movement along their orientation; other layout
            // managers always resync.
            if (gridLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL && dy == 0) {
                return;
            } else if (gridLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && dx == 0) {
                return;
            }
        }
        // Reached for every non-grid layout, for a null view, and for grid callbacks that moved
        // along the grid's axis.
        AlphaIndexScroller.updateSection(scroller);
    }

}
