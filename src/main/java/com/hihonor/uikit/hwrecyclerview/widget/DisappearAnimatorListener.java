/*
 * Ends the disappear phase of a delete. It removes each overlay drawable that was added for the
 * fade and clears the overlayAdded flag, then clears the delete state and reports success to the
 * delete helper. When the visible item list is already null, it clears the state and reports
 * failure instead.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

class DisappearAnimatorListener extends AnimatorListenerAdapter {
    public final HwRecyclerView recyclerView;

    public DisappearAnimatorListener(final HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (HwRecyclerView.getVisibleItemInfos(recyclerView) == null) {
            Log.e("HwRecyclerView", "getDisappearAnimatorListener: onAnimationEnd: mVisibleItemInfos is null");
            HwRecyclerView.clearDeleteState(recyclerView);
            HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(false);
            return;
        }
        final int size = HwRecyclerView.getVisibleItemInfos(recyclerView).size();
        for (int position = 0; position < size; position++) {
            final ItemCollapseAnimator item = HwRecyclerView.getVisibleItemInfos(recyclerView).get(position);
            if (!item.overlayAdded) {
                continue;
            }
            if (item.overlay != null && item.drawable != null) {
                item.overlay.remove(item.drawable);
            } else {
                Log.w("HwRecyclerView",
                        "getDisappearAnimatorListener: onAnimationEnd: mViewOverlay/mAnimDrawable is null.");
            }
            // The flag is cleared even when the overlay or drawable is missing, so a later pass
            // does not try to remove it again.
            item.overlayAdded = false;
        }
        HwRecyclerView.clearDeleteState(recyclerView);
        HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(true);
    }
}
