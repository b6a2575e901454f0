/*
 * Shrinks the heights of collapsing items frame by frame. For each active entry, the animated
 * ratio scales its anchorOffset, and nothing changes until that product exceeds the entry's
 * scrollOffset. After that the height becomes scrollOffset + originalHeight - offset, floored at
 * zero, and updateHeight folds each change into a running total. At the end of every frame the
 * recycler's finish runnable runs, if one is set.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final HwRecyclerView recyclerView;

    public HeightUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            Log.e("HwRecyclerView", "getHeightListener: onAnimationUpdate: animation is null");
            return;
        }
        final float ratio = (Float) animation.getAnimatedValue();
        int totalDiff = 0;
        final int size = HwRecyclerView.getVisibleItemInfos(recyclerView).size();
        for (int i = 0; i < size; ++i) {
            final ItemCollapseAnimator item = HwRecyclerView.getVisibleItemInfos(recyclerView).get(i);
            if (!item.active) {
                continue;
            }
            // Entries without a positive anchorOffset and originalHeight are only logged. Example:
            // anchorOffset 300 at ratio 0.5 gives offset 150, and with scrollOffset 50 and
            // originalHeight 200 the new height is 100.
            if (item.anchorOffset > 0 && item.originalHeight > 0) {
                final int offset = (int) (item.anchorOffset * ratio);
                if (offset <= item.scrollOffset) {
                    continue;
                }
                if (item.view != null) {
                    final int newHeight = item.scrollOffset + item.originalHeight - offset;
                    if (newHeight <= 0) {
                        // Zero is written only while the entry still has height, so later frames
                        // add nothing more to the total.
                        if (item.height > 0) {
                            totalDiff = ItemCollapseAnimator.updateHeight(item, 0, totalDiff);
                        }
                        continue;
                    }
                    totalDiff = ItemCollapseAnimator.updateHeight(item, newHeight, totalDiff);
                } else {
                    Log.e("HwRecyclerView", "getHeightListener: view is null.");
                }
            } else {
                Log.e("HwRecyclerView", "getHeightListener: mHeightTotal or mHeightOriginal is invalid.");
            }
        }

        if (HwRecyclerView.getFinishRunnable(recyclerView) != null) {
            HwRecyclerView.getFinishRunnable(recyclerView).run();
        }
    }
}
