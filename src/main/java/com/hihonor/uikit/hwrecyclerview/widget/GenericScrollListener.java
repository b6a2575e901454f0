/*
 * Connects generic motion scroll events from HwGenericEventDetector to the recycler: each pair of
 * scroll deltas goes to performScroll, and its boolean is returned as the detector's handled
 * result.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * Generic motion scroll listener class
 *
 */
class GenericScrollListener implements HwGenericEventDetector.OnScrollListener {
    public final HwRecyclerView recyclerView;

    public GenericScrollListener(final HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onScrollBy(float x, float y, MotionEvent motionEvent) {
        return recyclerView.performScroll(x, y);
    }
}
