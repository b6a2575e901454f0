/*
 * Applies each spring-back frame: the animated float is passed to the recycler's
 * onOverScrollRunning, and the view is invalidated so the changed overscroll is redrawn.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

/**
 *  Spring back class
 *
 */
class SpringBackUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HwRecyclerView recyclerView;

    public SpringBackUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A null animation is only logged, and that frame is skipped.
        if (animation == null) {
            Log.e("HwRecyclerView", "mSpringBackAnimator: onAnimationUpdate: animation is null");
            return;
        }
        recyclerView.onOverScrollRunning((Float) animation.getAnimatedValue());
        recyclerView.invalidate();
    }
}
