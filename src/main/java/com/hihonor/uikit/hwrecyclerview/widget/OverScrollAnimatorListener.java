/*
 * Relays the start and end of an overscroll animation to the recycler's onOverScrollStart and
 * onOverScrollEnd, so those hooks bracket each run of the animator this listener is attached to.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * OverScroll animator listener class
 *
 */
class OverScrollAnimatorListener extends AnimatorListenerAdapter {
    public final HwRecyclerView recyclerView;

    public OverScrollAnimatorListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        recyclerView.onOverScrollEnd();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        recyclerView.onOverScrollStart();
    }
}
