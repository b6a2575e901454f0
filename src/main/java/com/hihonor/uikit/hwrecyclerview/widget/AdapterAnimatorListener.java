/*
 * Listens to the item-collapse animation of a delete. When the animation starts, it tags the view
 * of each active visible item as deleted, and for a card adapter with card effects on it also
 * requests a payload rebind of that position. When it ends, it restores every collected item and
 * refreshes the whole adapter. It then keeps the list near the deleted rows using an anchor view,
 * clears the delete state and reports success to the delete helper. The visible item list, anchor
 * view and delete helper all live on the HwRecyclerView and are read through its static accessors.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.Adapter;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;

class AdapterAnimatorListener extends AnimatorListenerAdapter {
    public final HwRecyclerView recyclerView;
    public final Adapter adapter;

    public AdapterAnimatorListener(final HwRecyclerView recyclerView, final Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (final ItemCollapseAnimator item : HwRecyclerView.getVisibleItemInfos(recyclerView)) {
            if (!item.active) {
                continue;
            }
            final View view = item.view;
            if (view != null) {
                // mark the view as a deleted item
                view.setTag(R.id.magic_card_view_delete_item, Boolean.TRUE);
                // A notifyItemChanged call that carries the CardSpacerPayload payload asks for a
                // partial rebind of that position rather than a full one; other adapters get no
                // notification here.
                if (adapter instanceof HnAbsCardAdapter && ((HnAbsCardAdapter) adapter).isCardEffectEnable()) {
                    adapter.notifyItemChanged(item.position, "CardSpacerPayload");
                }
            }
        }
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (HwRecyclerView.getVisibleItemInfos(recyclerView) == null
                || HwRecyclerView.getVisibleItemInfos(recyclerView).size() == 0) {
            return;
        }
        // The anchor is read before the views are restored and the adapter is refreshed below.
        View target = HwRecyclerView.getAnchorView(recyclerView);

        // remove infos and restore deleted items
        int itemCount = HwRecyclerView.getVisibleItemInfos(recyclerView).size();

        for (int i = 0; i < itemCount; i++) {
            ItemCollapseAnimator.restoreView(HwRecyclerView.getVisibleItemInfos(recyclerView).get(i));
        }
        // The range covers every collected entry: with three entries it runs from 0 to 2.
        HwRecyclerView.restoreItemRange(recyclerView, adapter, 0, itemCount - 1, false);
        adapter.notifyDataSetChanged();

        if (target == null) {
            HwRecyclerView.clearDeleteState(recyclerView);

            if (HwRecyclerView.getDeleteHelper(recyclerView) != null) {
                HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(true);
            }
            return;
        }

        /*
         * keep the scrolling position close
         * to the deleted items
         */
        int position = HwRecyclerView.getDeleteHelper(recyclerView).getPositionByView(target);
        if (position >= 0) {
            // First the anchor's adapter position is scrolled to, then the list is offset by the
            // anchor's distance below the padded top: a top of 120 with padding 20 gives
            // scrollBy(0, -100).
            recyclerView.scrollToPosition(position);
            recyclerView.scrollBy(0, -(target.getTop() - recyclerView.getPaddingTop()));
        }

        HwRecyclerView.clearDeleteState(recyclerView);

        if (HwRecyclerView.getDeleteHelper(recyclerView) != null) {
            HwRecyclerView.getDeleteHelper(recyclerView).notifyResult(true);
        }
    }
}
