/*
 * Drives the fade of items being collapsed. On each animation frame it reads the animated float
 * and applies it as the view alpha and as the collapse progress of every active entry in the
 * recycler's visible item list. Inactive entries are skipped.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HwRecyclerView recyclerView;

    public AlphaUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            Log.e("HwRecyclerView", "getAlphaListener: onAnimationUpdate: animation is null");
            return;
        }
        float currentAlpha = (Float) animation.getAnimatedValue();
        final int size = HwRecyclerView.getVisibleItemInfos(recyclerView).size();
        for (int i = 0; i < size; ++i) {
            final ItemCollapseAnimator item = HwRecyclerView.getVisibleItemInfos(recyclerView).get(i);
            if (!item.active) {
                continue;
            }
            if (item.view != null) {
                item.view.setAlpha(currentAlpha);
            }
            // Progress is set even when the view is null, so the entry's state still follows the
            // animation.
            ItemCollapseAnimator.setProgress(item, currentAlpha);
        }
    }
}
