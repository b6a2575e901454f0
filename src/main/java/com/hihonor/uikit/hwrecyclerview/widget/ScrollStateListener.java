/*
 * Tracks scrolling so it can trigger an overscroll bounce after a fling. onScrolled records the
 * latest dx and dy and passes dy on to the recycler. onScrollStateChanged acts only on a change
 * from settling to idle, and then starts the overscroll with those last deltas. It does not start
 * one when a spring-back is running, there is no layout manager or scroller, or an overscroll is
 * already in progress.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.util.Log;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

class ScrollStateListener extends RecyclerView.OnScrollListener {
    public final HwRecyclerView recyclerView;
    private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int lastScrollX = 0;
    private int lastScrollY = 0;

    public ScrollStateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        lastScrollX = dx;
        lastScrollY = dy;
        HwRecyclerView.updateLastScrollY(recyclerView, dy);
        HwRecyclerView.notifyScrolled(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int scrollState) {
        // This runs on every state change: when the list can no longer scroll up it is at the top,
        // so the stored vertical offset is reset to 0.
        if (!recyclerView.canScrollVertically(-1)) {
            HwRecyclerView.setScrollOffsetY(recyclerView, 0);
        }

        int lastState = lastScrollState;
        lastScrollState = scrollState;
        if (lastState != RecyclerView.SCROLL_STATE_SETTLING || scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        if (HwRecyclerView.getSpringBackAnimator(recyclerView) != null
                && HwRecyclerView.getSpringBackAnimator(recyclerView).isRunning()) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            Log.e("HwRecyclerView", "onScrollStateChanged: call getLayoutManager failed");
            return;
        }

        // Bounces back only when the units in the direction in which the drag event is involved
        // have the bounce scroll capability.
        if (layoutManager.canScrollVertically()
                && (!HwRecyclerView.isSpringEnabledVertical(recyclerView) || lastScrollY == 0)) {
            return;
        }
        // As with the vertical check, a zero last delta means the final scroll step did not move
        // along that axis, so there is nothing to bounce; for example, a horizontal list with
        // lastScrollX 0 returns here.
        if (layoutManager.canScrollHorizontally()
                && (!HwRecyclerView.isSpringEnabledHorizontal(recyclerView) || lastScrollX == 0)) {
            return;
        }
        OverScroller scroller = HwRecyclerView.getScroller(recyclerView);
        if (scroller == null) {
            return;
        }
        if (!HwRecyclerView.isOverScrolling(recyclerView)) {
            HwRecyclerView.startOverScroll(recyclerView, scroller, lastScrollX, lastScrollY, 0L);
        }
    }
}
