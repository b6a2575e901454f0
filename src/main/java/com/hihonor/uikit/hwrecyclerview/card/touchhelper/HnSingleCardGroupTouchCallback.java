/*
 * Variant of the card drag callback for a single card group. Animations run for 200 ms instead of
 * 250 ms. Release uses a single-group recover animation when the adapter supplies card types and
 * the item has a HnCardDrawable background.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * SingleCardItemTouch callBack
 *
 */
public abstract class HnSingleCardGroupTouchCallback extends HnCardItemTouchCallback{
    private static final String TAG = "HnSingleCardItemTouchCallback";

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return 200;
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, ViewHolder viewHolder) {
        Log.i(TAG, "getPlayTogetherAnimator start");
        Adapter baseAdapter = recyclerView.getAdapter();
        // If any of these checks fails, the parent's matching checks fail too. Release then falls
        // back to the ordinary recover animation or, for a null holder or view, the base fallback.
        if (viewHolder != null && viewHolder.itemView != null && baseAdapter instanceof HnCardTypeCallBack
            && viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
            return HnCardAnimUtils.getSingleCardGroupRecoverAnim(viewHolder.itemView);
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }
}
