/*
 * Scrolls the list vertically by a fixed step on every animation frame until stop is called. While
 * a slide selection is in progress, each frame first extends the selection to the last recorded
 * touch position. start removes any pending callback before posting, so only one loop runs at a
 * time.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.LinearInterpolator;

class AutoScrollRunnable implements Runnable {
    public final HwRecyclerView recyclerView;
    private int speed;

    AutoScrollRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void stop() {
        recyclerView.removeCallbacks(this);
    }

    public void start(int speed) {
        stop();
        // speed is the dy passed to smoothScrollBy each frame, so its sign sets the direction.
        this.speed = speed;
        recyclerView.postOnAnimation(this);
    }

    @Override
    public void run() {
        if (HwRecyclerView.getSelectionHelper(recyclerView) != null
                && HwRecyclerView.getSelectionHelper(recyclerView).isSlideSelecting()) {
            HwRecyclerView.getSelectionHelper(recyclerView).updateSelection(HwRecyclerView.getLastMotionX(recyclerView),
                    HwRecyclerView.getLastMotionY(recyclerView), HwRecyclerView.getLastMotionPosition(recyclerView));
        }

        recyclerView.smoothScrollBy(0, speed, new LinearInterpolator());
        // Reposting unconditionally keeps the loop alive; only stop ends it.
        recyclerView.postOnAnimation(this);
    }
}
