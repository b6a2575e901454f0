/*
 * Base drag callback for plain items. Swiping is turned off in final methods. A drag start clears
 * the pressed state and plays a select animation, and release uses the ordinary recover animator
 * with a cubic-bezier interpolator. Animations last 250 ms, and getChooseDropTargetThreshold
 * returns 0.8. Subclasses override the select, recover and duration hooks to add card styling.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * Ordinary ItemTouch Callback.
 *
 */
public abstract class HnOrdinaryItemTouchCallback extends HnItemTouchHelper.Callback {
    private static final String TAG = "HnOrdinaryItemTouchCallback";
    
    private static final float DROP_TARGET_THRESHOLD = 0.8f;

    /**
     * Get select animator
     *
     * @param viewHolder which viewHolder need get animator
     * @return animator
     */
    public AnimatorSet getSelectAnim(ViewHolder viewHolder) {
        // Returns null for a null holder or view, which onSelectedChanged treats as no animation.
        if (viewHolder != null && viewHolder.itemView != null) {
            return HnCardAnimUtils.getOrdinarySelectAnim(viewHolder.itemView);
        }
        return null;
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Fixed at 250 ms whatever the type or distance; HnSingleCardGroupTouchCallback shortens
        // it to 200 ms.
        return 250;
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        Log.i(TAG, "clearView start");
        // Clears the pressed state before super resets the view after a drag.
        viewHolder.itemView.setPressed(false);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public final void onSwiped(ViewHolder viewHolder, int i) {
        // empty for no swipe
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
        return AnimationUtils.loadInterpolator(recyclerView.getContext(),
            R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }

    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        Log.i(TAG, "onSelectedChanged start viewHolder = " + viewHolder + " actionState = " + actionState);
        // Only a drag selection animates; any other state, such as a release with a null holder,
        // goes straight to super. Clearing the pressed state keeps the press highlight from
        // showing under the lift animation.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.setPressed(false);
            AnimatorSet animatorSet = getSelectAnim(viewHolder);
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public float getChooseDropTargetThreshold() {
        return DROP_TARGET_THRESHOLD;
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, ViewHolder viewHolder) {
        Log.i(TAG, "getPlayTogetherAnimator start");
        recyclerView.getAdapter();
        // When the holder and view exist, this always returns the ordinary recover animation;
        // super is used only in the null cases.
        if (viewHolder != null && viewHolder.itemView != null) {
            return HnCardAnimUtils.getOrdinaryRecoverAnim(viewHolder.itemView);
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }
}
