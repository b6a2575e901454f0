/*
 * Fades the overlay snapshots of deleted items. On each frame it reads the animated integer and
 * sets it as the alpha of the drawable of each visible entry flagged overlayAdded, leaving all
 * other entries untouched.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

class DisappearAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HwRecyclerView recyclerView;

    public DisappearAlphaUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (HwRecyclerView.getVisibleItemInfos(recyclerView) == null) {
            Log.e("HwRecyclerView", "startDisappearAnimator: onAnimationUpdate: mVisibleItemInfos is null");
            return;
        }
        if (animation == null) {
            Log.e("HwRecyclerView", "addUpdateListener: onAnimationUpdate: animation is null");
            return;
        }
        // The value is an int because Drawable.setAlpha takes a value from 0 to 255, not the 0 to
        // 1 float used for view alpha.
        final int currentAlpha = (Integer) animation.getAnimatedValue();
        final int size = HwRecyclerView.getVisibleItemInfos(recyclerView).size();
        for (int i = 0; i < size; i++) {
            final ItemCollapseAnimator item = HwRecyclerView.getVisibleItemInfos(recyclerView).get(i);
            if (!item.overlayAdded) {
                continue;
            }
            if (item.drawable != null) {
                item.drawable.setAlpha(currentAlpha);
            } else {
                Log.w("HwRecyclerView", "startDisappearAnimator: onAnimationUpdate: mAnimDrawable is null.");
            }
        }
    }
}
