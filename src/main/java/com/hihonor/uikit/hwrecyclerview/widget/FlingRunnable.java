/*
 * Drives a vertical fling frame by frame from the HwRecyclerView's fling scroller, sending each
 * step to nested-scroll parents. When a linked view absorbs the movement at an edge, it hands off
 * to the over-scroll animation. fling records velocity and start time and calls run. run advances
 * the scroller, calls scrollStep and reposts itself until the scroller ends. finish then resets
 * the shared fling state on HwRecyclerView: the last fling Y, the flinging flag and the nested
 * scroll. Once finished, run does nothing until the next fling.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

class FlingRunnable implements Runnable {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FLINGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final int STATE_OVER_SCROLL = 2;
    public final HwRecyclerView recyclerView;
    /**
     * Reused output array for dispatchNestedPreScroll; index 1 receives the vertical distance the
     * parent consumed.
     */
    private final int[] consumed;
    private int state;
    private boolean finished;
    private int velocity;
    /**
     * Distance left after the linked view changed height; a negative value makes the next run
     * start the over-scroll.
     */
    private int pendingDistance;
    private long startTime;

    FlingRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.consumed = new int[2];
        this.state = STATE_IDLE;
        this.finished = true;
        this.startTime = 0L;
    }

    private void scrollStep() {
        final long time = AnimationUtils.currentAnimationTimeMillis();
        // Recorded once per fling as the gap between the fling start and the first frame with a
        // different timestamp, then passed to startOverScroll as its time shift.
        if (HwRecyclerView.getFlingTimeOffset(recyclerView) == 0L && time != startTime) {
            HwRecyclerView.setFlingTimeOffset(recyclerView, time - startTime);
        }

        final int[] consumed = this.consumed;
        final OverScroller scroller = HwRecyclerView.getFlingScroller(recyclerView);
        final int y = scroller.getCurrY();
        // Per-frame delta, e.g. scroller at 340 after 300 gives dY 40.
        int dY = y - HwRecyclerView.getLastFlingY(recyclerView);
        HwRecyclerView.setLastFlingY(recyclerView, y);
        // lastFlingY now equals y, so this catches frames where the scroller still reports
        // position 0 and just waits for the next frame.
        if (dY == 0 && HwRecyclerView.getLastFlingY(recyclerView) == 0) {
            recyclerView.postOnAnimation(this);
            return;
        }
        // Linked view height before dispatch, compared afterwards to see how much it absorbed.
        int height = HwRecyclerView.getLinkedViewListener(recyclerView).linkedViewHeight();
        recyclerView.startNestedScroll(2, 0);
        if (recyclerView.dispatchNestedPreScroll(0, dY, consumed, null, 0)) {
            dY -= consumed[1];
        }
        if (dY == 0) {
            return;
        }

        final boolean dispatched = recyclerView.dispatchNestedScroll(0, 0, 0, dY,
                null, 0);
        if (dispatched) {
            int newVelocity = (int) HwRecyclerView.getFlingScroller(recyclerView).getCurrVelocity();
            int state = HwRecyclerView.getLinkedViewListener(recyclerView).linkedViewState();
            // Hands off only while the scroller still has speed and the linked view state matches
            // the fling direction: state 0 with negative velocity, or state 2 with positive
            // velocity.
            if (newVelocity > 0
                    && ((state == 0 && velocity < 0)
                    || (state == 2 && velocity > 0))) {
                // E.g. height 200 before, 150 after, dY 30 gives -20, so the over-scroll path runs
                // with 20. With no height change, the result is 30 and the over-scroll starts
                // directly.
                pendingDistance = HwRecyclerView.getLinkedViewListener(recyclerView).linkedViewHeight() - height + dY;

                if (pendingDistance < 0) {
                    this.state = STATE_OVER_SCROLL;
                    // run sees the negative pendingDistance with this state and starts the
                    // over-scroll from its absolute value.
                    run();
                } else {
                    HwRecyclerView.startOverScroll(recyclerView, HwRecyclerView.getFlingScroller(recyclerView), 0,
                            velocity, HwRecyclerView.getFlingTimeOffset(recyclerView));

                    finish();
                }
            }
        }
    }

    /**
     * @param scroller HwRecyclerView scroller
     * @param velocity the velocity of the fling
     */
    public void fling(OverScroller scroller, int velocity) {
        this.velocity = velocity;

        this.state = STATE_FLINGING;
        finished = false;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        run();
    }

    @Override
    public void run() {
        // Frames that were still posted when finish ran exit here.
        if (finished) {
            return;
        }

        if (HwRecyclerView.getLinkedViewListener(recyclerView) == null) {
            finish();
            return;
        }

        if (pendingDistance < 0 && this.state == STATE_OVER_SCROLL) {
            recyclerView.onOverScrollRunning(Math.abs(pendingDistance));

            HwRecyclerView.startOverScroll(recyclerView, HwRecyclerView.getFlingScroller(recyclerView), 0, velocity,
                    HwRecyclerView.getFlingTimeOffset(recyclerView));
            finish();

            pendingDistance = 0;
            return;
        }

        final OverScroller scroller = HwRecyclerView.getFlingScroller(recyclerView);
        // Advances the scroller to the current time; false means the fling has already ended.
        boolean hasMorePosition = scroller.computeScrollOffset();

        if (hasMorePosition) {
            scrollStep();
            if (!HwRecyclerView.getFlingScroller(recyclerView).isFinished()) {
                recyclerView.postOnAnimation(this);
                return;
            }
        }

        finish();
    }

    void finish() {
        recyclerView.stopNestedScroll();
        HwRecyclerView.setFlinging(recyclerView, false);
        this.state = STATE_IDLE;
        // Resetting to 0 makes the next fling measure its first delta from 0.
        HwRecyclerView.setLastFlingY(recyclerView, 0);
        this.finished = true;
    }

    boolean isFinished() {
        return finished;
    }
}
