/*
 * Adds card styling to drag-to-reorder. After each move it redraws the background of the displaced
 * target and of the items just outside the moved range. It also asks the adapter to rebind the
 * item above the range, with a spacer payload, when the move flips whether that item borders
 * another group. Group ids, card types and the background drawable id come from HnAbsCardAdapter,
 * HnCardTypeCallBack and HwRecyclerView. Select and recover use the card animations in
 * HnCardAnimUtils, and recover falls back to the ordinary callback when the item has no
 * HnCardDrawable background.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * CardItemTouch callBack
 *
 */
public abstract class HnCardItemTouchCallback extends HnOrdinaryItemTouchCallback {
    private static final String TAG = "HnCardItemTouchCallback";

    /**
     * refreshNeighborBackgrounds : refresh nearby items.
     *
     * @param recyclerView recyclerView
     * @param start dragItemStart
     * @param end dragItemEnd
     * @param drawableId background res id
     */
    private void refreshNeighborBackgrounds(RecyclerView recyclerView, int start, int end, int drawableId) {
        Adapter baseAdapter = recyclerView.getAdapter();
        // Without a HnCardTypeCallBack adapter, no neighbour is restyled.
        if (!(baseAdapter instanceof HnCardTypeCallBack)) {
            return;
        }
        HnCardTypeCallBack adapter = (HnCardTypeCallBack) baseAdapter;
        // The items just outside [min, max] now have different neighbours, so their card shape may
        // need to change. For example, start 5 and end 2 give an upper index of 1 and a lower
        // index of 6.
        int min = Math.min(start, end);
        int max = Math.max(start, end);
        int upperIndex = min - 1;
        final ViewHolder upperViewHolder = recyclerView.findViewHolderForAdapterPosition(upperIndex);
        int lowerIndex = max + 1;
        final ViewHolder lowerViewHolder = recyclerView.findViewHolderForAdapterPosition(lowerIndex);
        // The upper item exists only when min > 0, and the lower one only when max is below the
        // last position. Visible holders are redrawn at once; off-screen ones are rebound through
        // notifyItemChanged.
        if (min > 0) {
            if (upperViewHolder != null) {
                HnCardEffectUtils.drawCardBackground(upperViewHolder.itemView, adapter, upperIndex, drawableId);
            } else {
                baseAdapter.notifyItemChanged(upperIndex);
            }
        }
        if (max < recyclerView.getAdapter().getItemCount() - 1) {
            if (lowerViewHolder != null) {
                HnCardEffectUtils.drawCardBackground(lowerViewHolder.itemView, adapter, lowerIndex, drawableId);
            } else {
                baseAdapter.notifyItemChanged(lowerIndex);
            }
        }
    }

    private void notifySpacerChanged(Adapter adapter, int endIndex) {
        // The payload reaches the adapter's payload-aware bind, so it can tell a spacer refresh
        // apart from a full rebind.
        adapter.notifyItemChanged(endIndex, "CardSpacerPayload");
    }

    private boolean isGroupChanged(int previous, int current) {
        // A value of -1 on either side counts as no group and yields false, not a change.
        return previous != -1
            && current != -1 && current != previous;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, ViewHolder viewHolder, int fromPos, ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        Adapter adapter = recyclerView.getAdapter();
        // In this case only a warning is logged; the move already made by super stays in place.
        if (adapter == null || !(adapter instanceof HnAbsCardAdapter)
                || !(recyclerView instanceof HwRecyclerView)) {
            Log.w(TAG, "Invalid adapter or recyclerView");
            return;
        }
        HnAbsCardAdapter hnAbsCardAdapter = (HnAbsCardAdapter) adapter;
        int dragGroupID = hnAbsCardAdapter.getCardGroupId(fromPos);
        int targetGroupID = hnAbsCardAdapter.getCardGroupId(toPos);
        // Index of the item just above the moved range. For example, a move from 3 to 7 and a move
        // from 7 to 3 both give 2.
        int endIndex = fromPos < toPos ? fromPos - 1 : toPos - 1;
        int drawableId = ((HwRecyclerView) recyclerView).getCardDrawableId();
        // The target is styled for fromPos, the slot it takes once the dragged item occupies
        // toPos.
        HnCardEffectUtils.drawCardBackground(target.itemView, hnAbsCardAdapter, fromPos, drawableId);
        if (endIndex >= 0) {
            int endIndexGroupID = hnAbsCardAdapter.getCardGroupId(endIndex);
            // The spacer is rebound only when the two boundary tests differ. For example, with
            // endIndex in group 1, the dragged item in group 2 and the target in group 1, the
            // tests give true and false, so the spacer is refreshed. If both items are in group 2,
            // nothing is refreshed.
            if (isGroupChanged(endIndexGroupID, dragGroupID) != isGroupChanged(endIndexGroupID, targetGroupID)) {
                notifySpacerChanged(adapter, endIndex);
            }
        }
        refreshNeighborBackgrounds(recyclerView, fromPos, toPos, drawableId);
    }

    @Override
    public AnimatorSet getSelectAnim(ViewHolder viewHolder) {
        if (viewHolder == null || viewHolder.itemView == null) {
            return null;
        }
        // Replaces the ordinary select animation with the card version.
        return HnCardAnimUtils.getNormalSelectAnim(viewHolder.itemView);
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, ViewHolder viewHolder) {
        Log.i(TAG, "getPlayTogetherAnimator start");
        Adapter baseAdapter = recyclerView.getAdapter();
        if (viewHolder == null || viewHolder.itemView == null || !(baseAdapter instanceof HnCardTypeCallBack)) {
            return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
        }
        int cardType = ((HnCardTypeCallBack) baseAdapter).getCardType(viewHolder.getAdapterPosition());
        // Only HnCardDrawable backgrounds get the card recover animation, shaped by the item's
        // card type.
        if (viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
            return HnCardAnimUtils.getNormalRecoverAnim(viewHolder.itemView, cardType);
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }

    @Override
    public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
        // Loads a new interpolator on every call, from the same resource the ordinary callback
        // uses.
        return AnimationUtils.loadInterpolator(recyclerView.getContext(),
            R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }
}
