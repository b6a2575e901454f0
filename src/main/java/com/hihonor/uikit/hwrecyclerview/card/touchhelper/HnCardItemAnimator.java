/*
 * Adds card styling to the change animation that plays when a card is dragged to a new position.
 * Move and change animations share one cubic-bezier interpolator, there is no alpha fade, and the
 * duration grows with the number of positions the card travels. Registered move listeners are told
 * when a change animation starts or finishes on a view that carries a saved elevation Float under
 * the card elevation tag. When it finishes, that elevation is put back and the tag is cleared.
 * getChangeDuration only returns the stored field, so setChangeDuration has to run before the
 * change animation starts for the new length to apply.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.widget.HwDefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:Card info for animator
 * ClassName:HnCardItemAnimator.
 */
public class HnCardItemAnimator extends HwDefaultItemAnimator {
    private static final String TAG = "HnCardItemAnimator";

    /**
     * Duration in ms for a one-position move; each extra position adds DURATION_STEP.
     */
    private static final int BASE_DURATION = 105;

    private static final int DURATION_STEP = 22;

    /**
     * Holds BASE_DURATION until setChangeDuration recomputes it.
     */
    private int changeDuration = BASE_DURATION;

    /**
     * Kept in the order listeners were added; null entries can be added and are skipped when
     * dispatching.
     */
    private List<HnCardItemMoveListener> moveListeners;

    private Interpolator interpolator;

    private Context context;

    /**
     * constructor
     *
     * @param context context
     */
    public HnCardItemAnimator(Context context) {
        this.context = context;
        // Loaded once here and returned by both getMoveAnimatorInterpolator and
        // getChangeAnimatorInterpolator.
        interpolator = AnimationUtils.loadInterpolator(context,
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
        this.moveListeners = new ArrayList<>();
    }

    /**
     * Calls onCardMoveEnd on each non-null listener in the order they were added.
     */
    private void dispatchCardMoveEnd(ViewHolder viewHolder) {
        for (HnCardItemMoveListener hnCardItemMoveListener : moveListeners) {
            if (hnCardItemMoveListener != null) {
                hnCardItemMoveListener.onCardMoveEnd(viewHolder);
            }
        }
    }

    private void dispatchCardMoveStart(ViewHolder viewHolder) {
        for (HnCardItemMoveListener hnCardItemMoveListener : moveListeners) {
            if (hnCardItemMoveListener != null) {
                hnCardItemMoveListener.onCardMoveStart(viewHolder);
            }
        }
    }

    /**
     * addCardItemMoveListener
     *
     * @param listener HnCardItemMoveListener
     */
    public void addCardItemMoveListener(HnCardItemMoveListener listener) {
        // There is no duplicate check, so a listener added twice is called twice per event.
        moveListeners.add(listener);
    }

    @Override
    public Interpolator getMoveAnimatorInterpolator() {
        return interpolator;
    }

    @Override
    public Interpolator getChangeAnimatorInterpolator() {
        return interpolator;
    }

    @Override
    public long getChangeDuration() {
        return changeDuration;
    }

    @Override
    public void onChangeFinished(ViewHolder item, boolean oldItem) {
        // A null holder or view ends the call with nothing dispatched and no elevation restored.
        if (item == null || item.itemView == null) {
            return;
        }
        View view = item.itemView;
        final int itemPreviousElevationId = R.id.card_effect_item_previous_elevation;
        final Object oldElevation = view.getTag(itemPreviousElevationId);
        // Only views whose elevation was saved under this tag get the callback and the reset;
        // other views are left untouched. Listeners run before the old elevation is restored, so
        // they still see the raised card.
        if (oldElevation instanceof Float) {
            dispatchCardMoveEnd(item);
            view.setElevation((float)oldElevation);
            // Clearing the tag makes a second finish call for the same view do nothing.
            view.setTag(itemPreviousElevationId, null);
        }
    }

    @Override
    public void onChangeStarting(ViewHolder item, boolean oldItem) {
        final int itemPreviousElevationId = R.id.card_effect_item_previous_elevation;
        // Uses the same tag test as onChangeFinished, so start and end are dispatched for the same
        // set of views.
        final Object oldElevation = item.itemView.getTag(itemPreviousElevationId);
        if (oldElevation instanceof Float) {
            dispatchCardMoveStart(item);
        }
    }

    /**
     * No alpha transition when an item changes
     *
     * @return boolean
     */
    @Override
    public boolean isNeedAlphaTransitionWhenChange() {
        return false;
    }

    /**
     * setChangeDuration
     *
     * @param startPosition startPosition
     * @param endPosition endPosition
     */
    public void setChangeDuration(int startPosition, int endPosition) {
        // For example, a move from 2 to 5 gives 105 + (3 - 1) * 22 = 149 ms, and a move from 4 to
        // 3 gives 105 ms. Equal positions give 105 - 22 = 83 ms.
        this.changeDuration = BASE_DURATION + (Math.abs(endPosition - startPosition) - 1) * DURATION_STEP;
    }

    /**
     * Mover change listener, when the card is changed, return the card change start and end information
     */
    public interface HnCardItemMoveListener {
        /**
         * When the mover change is start
         *
         * @param viewHolder viewHolder
         */
        void onCardMoveStart(ViewHolder viewHolder);

        /**
         * When the mover change is end
         *
         * @param viewHolder viewHolder
         */
        void onCardMoveEnd(ViewHolder viewHolder);
    }
}
