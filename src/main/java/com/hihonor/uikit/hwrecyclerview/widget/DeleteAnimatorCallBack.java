/*
 * Supplies the disappear animator to the item animator during a delete. It first unregisters
 * itself from the animator, so it fires once per registration. An invalid last visible position or
 * an empty info list is rejected by clearing the delete state and reporting failure. Inactive
 * entries whose views are fully transparent get their drawables placed on their view overlays and
 * are flagged overlayAdded, the flag the disappear update and end listeners act on. With no
 * overlay added it reports success and returns null; otherwise it returns the recycler's disappear
 * animator.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.util.Log;

import java.util.List;

class DeleteAnimatorCallBack implements HwDefaultItemAnimator.ItemDeleteCallBack {
    public final HwRecyclerView recyclerView;
    public final HwDefaultItemAnimator animator;
    public final List<ItemCollapseAnimator> deleteItemInfos;

    public DeleteAnimatorCallBack(final HwRecyclerView recyclerView, final HwDefaultItemAnimator animator, final List<ItemCollapseAnimator> infoList) {
        this.recyclerView = recyclerView;
        this.animator = animator;
        this.deleteItemInfos = infoList;
    }

    @Override
    public Animator playDisappearAnimator() {
        animator.setItemDeleteCallBack(null);
        if (HwRecyclerView.getLastVisiblePosForDelete(recyclerView) < 0) {
            Log.w("HwRecyclerView", "setDeleteAnimatorInfoCallBack: mLastVisiblePosForDelete is size is 0");
            HwRecyclerView.clearDeleteState(recyclerView);
            HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(false);
            return null;
        }
        if (deleteItemInfos == null || deleteItemInfos.size() == 0) {
            Log.w("HwRecyclerView", "setDeleteAnimatorInfoCallBack: size of deleteItemInfos is 0");
            HwRecyclerView.clearDeleteState(recyclerView);
            HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(false);
            return null;
        }

        int overlayAddedCount = 0;
        final int size = deleteItemInfos.size();
        // Add the drawables of transparent inactive items to their view overlays.
        for (int position = 0; position < size; position++) {
            final ItemCollapseAnimator item = deleteItemInfos.get(position);
            if (item.active || item.view == null || item.view.getAlpha() != 0f
                    || item.overlay == null || item.drawable == null) {
                continue;
            }
            item.overlay.add(item.drawable);
            item.overlayAdded = true;
            overlayAddedCount++;
        }

        // Having nothing to fade counts as a completed delete, so the result here is true rather
        // than false.
        if (overlayAddedCount <= 0) {
            HwRecyclerView.clearDeleteState(recyclerView);
            HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(true);
            return null;
        }
        return HwRecyclerView.createDisappearAnimator(recyclerView);
    }
}
