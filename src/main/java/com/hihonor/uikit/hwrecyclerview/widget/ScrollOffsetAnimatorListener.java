package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Scroll Offset Animator Listener class
 *
 */
class ScrollOffsetAnimatorListener extends AnimatorListenerAdapter {
    public final HwRecyclerView recyclerView;
    public final int targetPosition;

    public ScrollOffsetAnimatorListener(final HwRecyclerView recyclerView, final int targetPosition) {
        this.recyclerView = recyclerView;
        this.targetPosition = targetPosition;
    }

    @Override
    public void onAnimationStart(Animator animator, boolean isReverse) {
        // When the target is below the current offset,
        // scroll back by the difference before the animation runs.
        if (targetPosition < HwRecyclerView.getCurrentOffset(recyclerView)) {
            recyclerView.scrollBy(0, -(HwRecyclerView.getCurrentOffset(recyclerView) - targetPosition));
        }
    }
}
