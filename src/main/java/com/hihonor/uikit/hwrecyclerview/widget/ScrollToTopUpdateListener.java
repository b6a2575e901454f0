/*
 * Turns an integer animation toward targetPosition into scrolling, and shows any overshoot as a
 * translation. On each frame, the change since lastValue is the step. The first time the remaining
 * distance falls within thresholdOffset, the recycler is notified, and only once.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

/**
 * Scroll to top class
 *
 */
class ScrollToTopUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private int lastValue;
    public final HwRecyclerView recyclerView;
    public final int targetPosition;
    public final int thresholdOffset;
    public boolean translationApplied;
    public boolean thresholdReached;

    public ScrollToTopUpdateListener(final HwRecyclerView recyclerView, final int targetPosition, final int thresholdOffset) {
        this.recyclerView = recyclerView;
        this.targetPosition = targetPosition;
        this.thresholdOffset = thresholdOffset;
        this.translationApplied = false;
        this.thresholdReached = false;
        this.lastValue = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            Log.e("HwRecyclerView", "scrollToTop: onAnimationUpdate: animation is null");
            return;
        }
        int offset = (Integer) animation.getAnimatedValue() - lastValue;
        if (targetPosition - (Integer) animation.getAnimatedValue() <= thresholdOffset && !thresholdReached) {
            thresholdReached = true;
            HwRecyclerView.notifyThresholdReached(recyclerView);
        }
        // Past the target, the step moves translationY instead of the content; the first such
        // frame sets it to the whole overshoot, so target 500 with value 520 gives 20.
        if ((Integer) animation.getAnimatedValue() > targetPosition) {
            int newTranslation = offset + (int) recyclerView.getTranslationY();
            if (!translationApplied) {
                translationApplied = true;
                newTranslation = (Integer) animation.getAnimatedValue() - targetPosition;
            }
            recyclerView.setTranslationY(newTranslation);
        } else {
            // Coming back below the target, any leftover translation is folded into the step and
            // cleared so scrolling takes over; in plain scrolling, going from lastValue 480 to 490
            // scrolls by -10.
            if (translationApplied) {
                offset = (int) (offset + recyclerView.getTranslationY());
                recyclerView.setTranslationY(0f);
                translationApplied = false;
            }
            recyclerView.scrollBy(0, -offset);
        }
        lastValue = (Integer) animation.getAnimatedValue();
        recyclerView.invalidate();
    }
}
