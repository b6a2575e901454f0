/*
 * Animates card-style RecyclerView items. animateAdd, animateRemove, animateMove and animateChange
 * only queue holders, and runPendingAnimations later turns the queues into animations, removals
 * before additions. Some ranges are registered in addGroupCounts or removeGroupCounts, either by
 * the dynamic appear and disappear calls or by recordSavedCardPositions for a ReversedCardAdapter.
 * Those ranges scale and fade as whole groups in their own AnimatorSets. All other adds or
 * removes, with the moves and changes of the same pass, are driven by one shared ValueAnimator.
 * isRunning is true while any queue or in-flight holder list has an entry, and
 * dispatchFinishedIfIdle reports completion only once all of them are empty.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardInterpolator;
import unnamed.ReversedCardAdapter;

/**
 * Corner clipping relies on cornerRadius and on the card type held by HnCardDrawable backgrounds,
 * handled here as the integers 0 to 3, plus a saved type in the update_item_card_type view tag
 * where -1 means none.
 */
public class HnCardDefaultItemAnimator extends SimpleItemAnimator {
    /**
     * Durations are in milliseconds, as Animator.setDuration takes them; the collapse and expand
     * values replace the dynamic default in getRemoveDuration and getAddDuration once collapseAnim
     * or expandAnim is set.
     */
    public static final int CARD_COLLAPSE_DURATION = 250;
    public static final int CARD_EXPAND_DURATION = 350;
    public static final int DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION = 200;
    /**
     * Used for every per-card AnimatorSet that scales and fades a registered group, whatever the
     * expand or collapse flags say.
     */
    public static final int OVERALL_APPEAR_OR_DISAPPEAR_DURATION = 150;
    /**
     * Added cards scale from this factor up to 1, and removed cards scale from 1 down to it, about
     * a pivot shared by their group.
     */
    private static final float CARD_SCALE_FACTOR = 0.9f;
    private static final String LOG_TAG = "HnCardDefaultItemAnim";
    /**
     * Marks an absent saved card type in the update_item_card_type tag; applyChangeHolderCorners
     * also compares its offset argument against it, so an offset of -1 there makes the untyped
     * branch return without touching the drawable.
     */
    private static final int NO_CARD_TYPE = -1;
    /**
     * In applyChangeHolderCorners, offsets at or below this restore the corner radii of an unsaved
     * card type; CARD_EDGE_OFFSET_LIMIT plays the same role for a saved type in applyCardTypeClip.
     */
    private static final int CARD_EDGE_OFFSET = 2;
    private static final int NO_POSITION = -1;
    private static final int CARD_EDGE_OFFSET_LIMIT = 2;
    /**
     * Progress above this hides the old change view, shows the new one and lets applyChangeFrame
     * widen the corner radii again.
     */
    private static final float CARD_SCALE_THRESHOLD = 0.9f;
    /**
     * Static, so it is created once from a plain ValueAnimator and shared by every instance;
     * prepareItemAnimation puts it on each queued view's ViewPropertyAnimator.
     */
    private static TimeInterpolator defaultInterpolator;
    /**
     * The animate* calls fill these queues and runPendingAnimations drains them. Removes and adds
     * hold ViewHolders, moves hold CardMoveInfo entries and changes hold CardChangeInfo entries.
     */
    private List pendingRemoves = new ArrayList();
    private List pendingAdds = new ArrayList();
    private List pendingMoves = new ArrayList();
    private List pendingChanges = new ArrayList();
    /**
     * Holders whose animation has started and not yet finished. isRunning checks these lists, so
     * every holder added here must be removed when its animation ends, or the animator never
     * reports idle.
     */
    private List addingItems = new ArrayList();
    private List movingHolders = new ArrayList();
    private List removingHolders = new ArrayList();
    private List changingHolders = new ArrayList();
    /**
     * Maps a start position to the number of cards that animate as one group.
     * dynamicAppearCardItems, dynamicDisappearCardItems or recordSavedCardPositions fill it, and
     * groupAndAddItems or groupAndRemoveItems clears it after use.
     */
    private Map addGroupCounts = new HashMap();
    private Map removeGroupCounts = new HashMap();

    /**
     * Read from resources in the constructor and left at 0 when no Context is given. It is both
     * the clip size at zero offset and the distance threshold for swapping change views.
     */
    private float cornerRadius;

    private RecyclerView recyclerView;

    /**
     * Set when a dynamic insert or removal starts at position 0. While set, change translations
     * leave the other saved cards in place, and applyChangeTranslationsAt may swap the first
     * change's views instead of clipping.
     */
    private boolean headChanged;

    /**
     * Makes applyCardTypeClip adjust the padding on the first clipped frame only; later frames
     * just re-clip.
     */
    private boolean paddingApplied;

    /**
     * Selects the longer expand duration; set by expandCardItems and setCardAnimExpandType, and
     * collapseAnim below is set by collapseCardItems and setCardAnimExpandType.
     */
    private boolean expandAnim;

    private boolean collapseAnim;

    /**
     * Receives onCardAnimFinished(false) when a remove or add pass dispatches its start callbacks
     * and when removals and moves are reset; it may be null.
     */
    private CardItemAnimatorListener animatorListener;

    /**
     * Shared progress animators for the ungrouped add and remove passes; endAnimation and
     * endAnimator cancel them and drop the reference.
     */
    private ValueAnimator addAnimator;

    private ValueAnimator removeAnimator;

    /**
     * recyclerView may be null; the public entry points then log and return, and the
     * reversed-adapter checks simply fail.
     */
    public HnCardDefaultItemAnimator(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        if (context != null) {
            cornerRadius = context.getResources().getDimension(R.dimen.magic_corner_radius_listcard);
        }
    }

    /**
     * Comparator for pendingAdds: it returns -1 when holder has a lower adapter position than
     * otherHolder and 0 otherwise, never a positive value. For positions 3 and 5 it gives -1; for
     * 5 and 3 it gives 0.
     */
    private static int compareAdapterPosition(ViewHolder holder, ViewHolder otherHolder) {
        return (holder.getAdapterPosition() >= otherHolder.getAdapterPosition()) ? 0 : -1;
    }

    /**
     * The public static methods from here on hand private fields and helpers of a given animator
     * instance to code outside this class; each one only forwards its arguments or returns the
     * field.
     */
    public static CardItemAnimatorListener getAnimatorListener(HnCardDefaultItemAnimator animator) {
        return animator.animatorListener;
    }

    public static void accessApplyChangeHolderCorners(HnCardDefaultItemAnimator animator, CardChangeInfo changeInfo,
                                                      int offset) {
        animator.applyChangeHolderCorners(changeInfo, offset);
    }

    public static void accessResetMoveTranslations(HnCardDefaultItemAnimator animator, List moveItems) {
        animator.resetMoveTranslations(moveItems);
    }

    public static void accessClipRemoveGroupTail(HnCardDefaultItemAnimator animator, List cardItemList, int offset,
                                                 int position) {
        animator.clipRemoveGroupTail(cardItemList, offset, position);
    }

    public static void accessResetRemoveAndMoveItems(HnCardDefaultItemAnimator animator, List pendingRemovals,
                                                     List pendingMoves) {
        animator.resetRemoveAndMoveItems(pendingRemovals, pendingMoves);
    }

    public static void accessApplyChangeTranslations(HnCardDefaultItemAnimator animator, List savedCardItemList,
                                                     List changeGroupItems, float value) {
        animator.applyChangeTranslations(savedCardItemList, changeGroupItems, value);
    }

    public static void accessApplyChangeTranslationsAt(HnCardDefaultItemAnimator animator, List savedCardItemList,
                                                       List changeGroupItems, float value, int offset) {
        animator.applyChangeTranslationsAt(savedCardItemList, changeGroupItems, value, offset);
    }

    public static void accessDispatchRemoveStartingAll(HnCardDefaultItemAnimator animator, List pendingRemovals,
                                                       List pendingMoves, List pendingChanges) {
        animator.dispatchRemoveStartingAll(pendingRemovals, pendingMoves, pendingChanges);
    }

    public static void accessApplyRemoveProgress(HnCardDefaultItemAnimator animator, List pendingRemovals,
                                                 List pendingChanges, List pendingMoves, float value) {
        animator.applyRemoveProgress(pendingRemovals, pendingChanges, pendingMoves, value);
    }

    public static void accessClipAddGroupTail(HnCardDefaultItemAnimator animator, List cardItemList, int offset,
                                              int position) {
        animator.clipAddGroupTail(cardItemList, offset, position);
    }

    public static void accessFinishRemoveAll(HnCardDefaultItemAnimator animator, List pendingRemovals,
                                             List pendingMoves, List pendingChanges) {
        animator.finishRemoveAll(pendingRemovals, pendingMoves, pendingChanges);
    }

    public static boolean isHeadChanged(HnCardDefaultItemAnimator animator) {
        return animator.headChanged;
    }

    public static float getCornerRadius(HnCardDefaultItemAnimator animator) {
        return animator.cornerRadius;
    }

    public static void accessDispatchAddStartingAll(HnCardDefaultItemAnimator animator, List pendingAdditions,
                                                    List pendingMoves, List pendingChanges) {
        animator.dispatchAddStartingAll(pendingAdditions, pendingMoves, pendingChanges);
    }

    /**
     * Returns the live list, not a copy, so a caller that removes a holder changes what isRunning
     * sees.
     */
    public static List getAddingItems(HnCardDefaultItemAnimator animator) {
        return animator.addingItems;
    }

    public static void accessFinishAddAll(HnCardDefaultItemAnimator animator, List pendingAdditions,
                                          List pendingMoves, List pendingChanges) {
        animator.finishAddAll(pendingAdditions, pendingMoves, pendingChanges);
    }

    /**
     * Also the live list that animateRemoveCardScale and startRemoveAnimations add to.
     */
    public static List getRemovingHolders(HnCardDefaultItemAnimator animator) {
        return animator.removingHolders;
    }

    /**
     * Save info of card item
     *
     * @param startPosition index start
     * @param endPosition index end
     * @param cardItemList need set info by index start and index end in cardItemList
     */
    private void updateSavedRemoveInfo(int startPosition, int endPosition, List cardItemList) {
        // An empty range, or an end past the list, is logged and nothing is written.
        if (startPosition > endPosition || endPosition >= cardItemList.size()) {
            Log.e(LOG_TAG, "updateSavedRemoveInfo: index is invalid.");
            return;
        }
        // Offsets are summed from the end of the range back to its start, so the last card gets 0
        // and each earlier card gets the heights of the cards after it. Heights 100, 50 and 80
        // give offsets 130, 80 and 0, and a group height of 230.
        int offsetTop = 0;
        for (int index = endPosition; index >= startPosition; index--) {
            CardItemInfo.setOffset((CardItemInfo) cardItemList.get(index), offsetTop);
            offsetTop += CardItemInfo.getHeight((CardItemInfo) cardItemList.get(index));
        }
        // Every card of the range shares the total height and one bottom flag, which comes from
        // whether the last card's drawable has card type 3.
        boolean clearBackgroundRoot = isBottomCard((CardItemInfo) cardItemList.get(endPosition));
        for (int index = startPosition; index <= endPosition; index++) {
            CardItemInfo.setGroupHeight((CardItemInfo) cardItemList.get(index), offsetTop);
            CardItemInfo.setBottom((CardItemInfo) cardItemList.get(index), clearBackgroundRoot);
        }
    }

    private void clipRemoveGroupTail(List cardItemList, int offset, int position) {
        int last;
        // Acts only while offset is below cornerRadius and a previous entry exists: the previous
        // card's drawable is clipped by the rest of the radius. A radius of 24 with offset 10
        // clips by 14; from offset 24 on, nothing is done.
        if (offset < cornerRadius && (last = position - 1) >= 0) {
            ViewHolder lastHolder = CardItemInfo.getHolder((CardItemInfo) cardItemList.get(last));
            if (lastHolder != null && lastHolder.itemView != null) {
                Drawable backgroundDrawable = lastHolder.itemView.getBackground();
                if (backgroundDrawable instanceof HnCardDrawable) {
                    ((HnCardDrawable) backgroundDrawable).clipRoundRect((int) (cornerRadius - offset), true, false);
                }
            }
        }
    }

    private void resetRemoveAndMoveItems(List pendingRemovals, List pendingMoves) {
        // Restores removed views to full alpha, no clip bounds and no vertical offset, and moved
        // views to no offset, then notifies the listener. Unlike finishRemoveAll, it dispatches
        // nothing to RecyclerView and leaves the in-flight lists as they are.
        for (CardItemInfo pendingRemoval : (List<CardItemInfo>) pendingRemovals) {
            CardItemInfo.getHolder(pendingRemoval).itemView.setAlpha(1);
            CardItemInfo.getHolder(pendingRemoval).itemView.setClipBounds(null);
            CardItemInfo.getHolder(pendingRemoval).itemView.setTranslationY(0);
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            CardMoveInfo.getHolder(pendingMove).itemView.setTranslationX(0);
            CardMoveInfo.getHolder(pendingMove).itemView.setTranslationY(0);
        }
        if (animatorListener != null) {
            animatorListener.onCardAnimFinished(false);
        }
    }

    /**
     * Save group info of card items
     *
     * @param adapterPosition adapter position
     * @param count count
     * @param isRemove true is remove card item
     */
    private void saveGroupCount(int adapterPosition, int count, boolean isRemove) {
        // A second call for the same position replaces the earlier count.
        if (isRemove) {
            removeGroupCounts.put(adapterPosition, count);
        } else {
            addGroupCounts.put(adapterPosition, count);
        }
    }

    private void dispatchRemoveStartingAll(List pendingRemovals, List pendingMoves, List pendingChanges) {
        // Sends RecyclerView's start callback for each removal, each move and both sides of each
        // change (old holder flagged true, new false) before the listener hears
        // onCardAnimFinished(false).
        for (CardItemInfo pendingRemoval : (List<CardItemInfo>) pendingRemovals) {
            dispatchRemoveStarting(CardItemInfo.getHolder(pendingRemoval));
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            dispatchMoveStarting(CardMoveInfo.getHolder(pendingMove));
        }
        for (CardChangeInfo pendingChange : (List<CardChangeInfo>) pendingChanges) {
            dispatchChangeStarting(CardChangeInfo.getOldHolder(pendingChange), true);
            dispatchChangeStarting(CardChangeInfo.getNewHolder(pendingChange), false);
        }
        if (animatorListener != null) {
            animatorListener.onCardAnimFinished(false);
        }
    }

    private void applyRemoveProgress(List pendingRemovals, List pendingChanges, List pendingMoves, float value) {
        // With no moves nothing is translated, so removed cards keep their current offsets.
        if (pendingMoves.size() <= 0) {
            return;
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            // At progress value, the moved view sits (1 - value) of the way back toward its old
            // place. fromY 0, toY 120 and value 0.5 give moveHeight 120, translationHeight 60 and
            // a view offset of -60, which reaches 0 at value 1.
            float moveHeight = CardMoveInfo.getToY(pendingMove) - CardMoveInfo.getFromY(pendingMove);
            float translationHeight = (1f - value) * moveHeight;
            CardMoveInfo.getHolder(pendingMove).itemView.setTranslationY(-translationHeight);
            // Removed cards follow only when there are no changes and translationHeight is not
            // negative, which holds for toY at or past fromY and for any move at value 1. Each
            // removed card then gets moveHeight * value, +60 in the example above. With several
            // moves, the last one processed decides their offset.
            if (pendingChanges.size() != 0 || translationHeight < 0) {
                continue;
            }
            for (CardItemInfo pendingRemoval : (List<CardItemInfo>) pendingRemovals) {
                if (pendingRemoval == null || CardItemInfo.getHolder(pendingRemoval) == null) {
                    continue;
                }
                if (CardItemInfo.getHolder(pendingRemoval).itemView == null) {
                    continue;
                }
                CardItemInfo.getHolder(pendingRemoval).itemView.setTranslationY(moveHeight * value);
            }
        }
    }

    private void dispatchAddStartingAll(List pendingAdditions, List pendingMoves, List pendingChanges) {
        // Sends the start callbacks for the add pass in the same order as
        // dispatchRemoveStartingAll, then notifies the listener.
        for (CardItemInfo pendingAddition : (List<CardItemInfo>) pendingAdditions) {
            dispatchAddStarting(CardItemInfo.getHolder(pendingAddition));
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            dispatchMoveStarting(CardMoveInfo.getHolder(pendingMove));
        }
        for (CardChangeInfo pendingChange : (List<CardChangeInfo>) pendingChanges) {
            dispatchChangeStarting(CardChangeInfo.getOldHolder(pendingChange), true);
            dispatchChangeStarting(CardChangeInfo.getNewHolder(pendingChange), false);
        }
        if (animatorListener != null) {
            animatorListener.onCardAnimFinished(false);
        }
    }

    private void clipAddGroupTail(List cardItemList, int offset, int position) {
        int last;
        // Unlike clipRemoveGroupTail, the previous card is still clipped once offset reaches
        // cornerRadius, by 0, and the last flag is true. A radius of 24 with offset 10 clips by
        // 14; offset 30 clips by 0.
        if ((last = position - 1) >= 0) {
            ViewHolder lastHolder = CardItemInfo.getHolder((CardItemInfo) cardItemList.get(last));
            if (lastHolder != null && lastHolder.itemView != null) {
                Drawable backgroundDrawable = lastHolder.itemView.getBackground();
                if (backgroundDrawable instanceof HnCardDrawable) {
                    ((HnCardDrawable) backgroundDrawable).clipRoundRect(
                        offset < cornerRadius ? (int) (cornerRadius - offset) : 0, true, true);
                }
            }
        }
    }

    private void finishAddAll(List pendingAdditions, List pendingMoves, List pendingChanges) {
        // Reports each add, move and change finished and drops its holders from the in-flight
        // lists so isRunning can turn false. Change views go back to full alpha and no offset, and
        // the new holder's saved card type tag is cleared, so a later animateChange on this view
        // finds no type.
        for (CardItemInfo pendingAddition : (List<CardItemInfo>) pendingAdditions) {
            dispatchAddFinished(CardItemInfo.getHolder(pendingAddition));
            addingItems.remove(CardItemInfo.getHolder(pendingAddition));
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            dispatchMoveFinished(CardMoveInfo.getHolder(pendingMove));
            movingHolders.remove(CardMoveInfo.getHolder(pendingMove));
        }
        for (CardChangeInfo pendingChange : (List<CardChangeInfo>) pendingChanges) {
            CardChangeInfo.getOldHolder(pendingChange).itemView.setAlpha(1);
            CardChangeInfo.getOldHolder(pendingChange).itemView.setTranslationX(0);
            CardChangeInfo.getOldHolder(pendingChange).itemView.setTranslationY(0);
            dispatchChangeFinished(CardChangeInfo.getOldHolder(pendingChange), true);
            changingHolders.remove(CardChangeInfo.getOldHolder(pendingChange));
            CardChangeInfo.getNewHolder(pendingChange).itemView.setAlpha(1);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTranslationX(0);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTranslationY(0);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(CardChangeInfo.getNewHolder(pendingChange), false);
            changingHolders.remove(CardChangeInfo.getNewHolder(pendingChange));
        }
    }

    public void dispatchFinishedIfIdle() {
        // Calls dispatchAnimationsFinished only when no queue or in-flight list holds anything.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Splits the ungrouped removals into runs whose save_card_item_position tags rise by one, and
     * stores offsets and group height for each run. Tags 4, 5 and 7 give runs at indices 0 to 1
     * and 2 to 2.
     */
    private void updateSavedRemoveGroups(List<CardItemInfo> cardItemList) {
        int size = cardItemList.size();
        int startIndex = -1;
        int endIndex = -1;
        int startPosition;
        int endPosition;
        for (int i = 0; i < size; i++) {
            if (startIndex != -1) {
                ViewHolder currentViewHolder = CardItemInfo.getHolder(cardItemList.get(i));
                ViewHolder lastViewHolder = CardItemInfo.getHolder(cardItemList.get(endIndex));
                // Entries without a holder, or with a tag that is not an Integer, are skipped
                // without closing the current run.
                if (currentViewHolder == null || lastViewHolder == null) {
                    continue;
                }
                Object currentTag = currentViewHolder.itemView.getTag(R.id.save_card_item_position);
                Object lastTag = lastViewHolder.itemView.getTag(R.id.save_card_item_position);
                if (!(currentTag instanceof Integer) || !(lastTag instanceof Integer)) {
                    continue;
                }
                startPosition = (Integer) currentTag;
                endPosition = (Integer) lastTag;
                // A tag one above the run's last tag extends the run; any other tag closes the run
                // and starts a new one at this index.
                if (startPosition == endPosition + 1) {
                    endIndex++;
                    continue;
                }
                updateSavedRemoveInfo(startIndex, endIndex, cardItemList);
            }
            startIndex = i;
            endIndex = i;
        }

        // When the only run found starts and ends at index 0, the whole list is passed as one
        // range; for a single entry this is the same range.
        if (startIndex == 0 && endIndex == 0) {
            updateSavedRemoveInfo(0, cardItemList.size() - 1, cardItemList);
        } else if (startIndex != -1) {
            updateSavedRemoveInfo(startIndex, endIndex, cardItemList);
        }
    }

    /**
     *  Save add group information.
     *
     * @param startPosition startPosition.
     * @param endPosition endPosition.
     * @param cardItemList cardItemList.
     */
    private void updateSavedAddInfo(int startPosition, int endPosition, List cardItemList) {
        if (startPosition > endPosition || endPosition >= cardItemList.size()) {
            Log.e(LOG_TAG, "updateSavedAddInfo: index is invalid.");
            return;
        }
        // Unlike the remove version, offsets grow forward from 0 at the first card: heights 100
        // and 50 give offsets 0 and 100 and a group height of 150.
        int offsetTop = 0;
        for (int index = startPosition; index <= endPosition; index++) {
            CardItemInfo.setOffset((CardItemInfo) cardItemList.get(index), offsetTop);
            offsetTop += CardItemInfo.getHeight((CardItemInfo) cardItemList.get(index));
        }
        // All cards of the range share the total height and the bottom flag of the last card.
        boolean clearBackgroundRoot = isBottomCard((CardItemInfo) cardItemList.get(endPosition));
        for (int index = startPosition; index <= endPosition; index++) {
            CardItemInfo.setGroupHeight((CardItemInfo) cardItemList.get(index), offsetTop);
            CardItemInfo.setBottom((CardItemInfo) cardItemList.get(index), clearBackgroundRoot);
        }
    }

    /**
     * Uses the same run splitting as updateSavedRemoveGroups but on adapter positions, and has no
     * whole-list special case. Positions 2, 3 and 6 give runs at indices 0 to 1 and 2 to 2.
     */
    private void updateSavedAddGroups(List<CardItemInfo> addItems) {
        int size = addItems.size();
        int startIndex = -1;
        int endIndex = -1;
        int startPosition;
        int endPosition;
        for (int i = 0; i < size; i++) {
            if (startIndex != -1) {
                ViewHolder currentViewHolder = CardItemInfo.getHolder(addItems.get(i));
                ViewHolder lastViewHolder = CardItemInfo.getHolder(addItems.get(endIndex));
                if (currentViewHolder == null || lastViewHolder == null) {
                    continue;
                }
                startPosition = currentViewHolder.getAdapterPosition();
                endPosition = lastViewHolder.getAdapterPosition();
                if (startPosition == endPosition + 1) {
                    endIndex++;
                    continue;
                }
                updateSavedAddInfo(startIndex, endIndex, addItems);
            }
            startIndex = i;
            endIndex = i;
        }
        if (startIndex != -1) {
            updateSavedAddInfo(startIndex, endIndex, addItems);
        }
    }

    /**
     * For a ReversedCardAdapter only, walks the holders and records groups of consecutive saved
     * positions in the add or remove count map. The HnCardDrawable card type of each background
     * decides where a group opens and closes.
     */
    private void recordSavedCardPositions(List<ViewHolder> holders, boolean isRemove) {
        RecyclerView recyclerView = this.recyclerView;
        // find the card group position, and save the position to the map.
        if (recyclerView != null && recyclerView.getAdapter() instanceof ReversedCardAdapter) {
            int firstPosition = NO_POSITION;
            int currentPosition = NO_POSITION;
            for (int index = 0; index < holders.size(); index++) {
                ViewHolder currentHolder = holders.get(index);
                if (currentHolder == null || currentHolder.itemView == null) {
                    continue;
                }
                Object tag = currentHolder.itemView.getTag(R.id.save_card_item_position);
                Drawable backgroundDrawable = currentHolder.itemView.getBackground();

                // A view with no background takes its tag as the group start and, if it is the
                // only holder, is saved as a group of one. It then goes no further, since a null
                // background is not an HnCardDrawable.
                if (backgroundDrawable == null) {
                    firstPosition = (Integer) tag;
                    if (holders.size() == 1) {
                        saveGroupCount(firstPosition, 1, isRemove);
                    }
                    currentPosition = firstPosition;
                }
                if (!(tag instanceof Integer) || !(backgroundDrawable instanceof HnCardDrawable)) {
                    continue;
                }
                int position = (Integer) tag;
                int currentType = ((HnCardDrawable) backgroundDrawable).getCardType();
                // Card type 0 closes a group when it directly follows the current position;
                // otherwise it forms a group of one. First 7, current 8 and position 9 save count
                // 3 at 7, while position 5 with no open group saves count 1 at 5.
                if (currentType == 0) {
                    if (firstPosition != NO_POSITION && currentPosition + 1 == position) {
                        saveGroupCount(firstPosition, position - firstPosition + 1, isRemove);
                    } else {
                        saveGroupCount(position, 1, isRemove);
                    }
                } else if (currentType == 1) {
                    // a card of this type opens a new group unless it follows the current one.
                    if (firstPosition == NO_POSITION || currentPosition + 1 != position) {
                        firstPosition = position;
                    }
                    currentPosition = position;
                    continue;
                } else if (firstPosition != NO_POSITION && currentPosition + 1 == position) {
                    if (currentType == 2) {
                        currentPosition = position;
                        continue;
                    }
                    if (currentType != 3) {
                        continue;
                    }
                    // border card of bottom closes the group.
                    saveGroupCount(firstPosition, position - firstPosition + 1, isRemove);
                }
                // Reached after a save, and for types 2 and up that do not follow on, so the next
                // card starts with no open group.
                firstPosition = NO_POSITION;
            }
        }
    }

    private void prepareItemAnimation(ViewHolder holder) {
        // Creates the shared interpolator once. Then it ends any animation and queue entry of this
        // holder and stops the shared animators, so a holder that is queued again is not listed
        // twice and starts from its current state.
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        View view = holder.itemView;
        view.animate().setInterpolator(defaultInterpolator);
        endAnimation(holder);
        endAnimator();
    }

    private boolean isBottomCard(CardItemInfo item) {
        // True only when the holder's background is an HnCardDrawable of card type 3; a missing
        // holder or view gives false.
        boolean isBottom = false;
        if (CardItemInfo.getHolder(item) != null && CardItemInfo.getHolder(item).itemView != null) {
            Drawable backgroundDrawable = CardItemInfo.getHolder(item).itemView.getBackground();
            if (backgroundDrawable instanceof HnCardDrawable) {
                if (((HnCardDrawable) backgroundDrawable).getCardType() == 3) {
                    isBottom = true;
                }
            }
        }
        return isBottom;
    }

    private void applyCardPadding(View itemView, int type) {
        HnCardEffectUtils.adjustCardPadding(itemView,type);
    }

    private void endPendingAnimations(List pendingChanges, List pendingMoves) {
        // Finishes the given changes and moves without animating. Views go to full alpha and no
        // offset, RecyclerView is told each one is done, the lists are cleared, and completion is
        // reported if nothing else runs. These lists are the copies made by runPendingAnimations,
        // so clearing them also empties what a following add pass receives.
        if (pendingChanges.size() > 0) {
            for (CardChangeInfo change : (List<CardChangeInfo>) pendingChanges) {
                View oldView = null;
                if (CardChangeInfo.getOldHolder(change) != null) {
                    oldView = CardChangeInfo.getOldHolder(change).itemView;
                }
                View newView = null;
                if (CardChangeInfo.getNewHolder(change) != null) {
                    newView = CardChangeInfo.getNewHolder(change).itemView;
                }
                if (oldView != null) {
                    oldView.setAlpha(1);
                    oldView.setTranslationX(0);
                    oldView.setTranslationY(0);
                    dispatchChangeFinished(CardChangeInfo.getOldHolder(change), true);
                }
                if (newView != null) {
                    newView.setAlpha(1);
                    newView.setTranslationX(0);
                    newView.setTranslationY(0);
                    newView.setTag(R.id.update_item_card_type, null);
                    dispatchChangeFinished(CardChangeInfo.getNewHolder(change), false);
                }
            }
            pendingChanges.clear();
        }
        if (pendingMoves.size() > 0) {
            for (CardMoveInfo move : (List<CardMoveInfo>) pendingMoves) {
                ViewHolder holder = CardMoveInfo.getHolder(move);
                View view = holder == null ? null : holder.itemView;
                if (view != null) {
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    dispatchMoveFinished(holder);
                }
            }
            pendingMoves.clear();
        }
        dispatchFinishedIfIdle();
    }

    private static int compareItemY(ViewHolder holder, ViewHolder otherHolder) {
        // Comparator for pendingRemoves by on-screen Y: -1 when holder is above otherHolder, 0
        // otherwise.
        return (holder.itemView.getY() >= otherHolder.itemView.getY()) ? 0 : -1;
    }

    private void removeChangeEntries(List changeList, ViewHolder holder) {
        // Walks backwards so that removing an entry does not shift the ones still to visit; an
        // entry is dropped once neither its old nor its new holder is left.
        for (int j = changeList.size() - 1; j >= 0; j--) {
            if (!clearChangeHolder((CardChangeInfo) changeList.get(j), holder)) {
                continue;
            }
            if (CardChangeInfo.getOldHolder((CardChangeInfo) changeList.get(j)) == null
                && CardChangeInfo.getNewHolder((CardChangeInfo) changeList.get(j)) == null) {
                changeList.remove(changeList.get(j));
            }
        }
    }

    private boolean clearChangeHolder(CardChangeInfo change, ViewHolder holder) {
        // Clears whichever slot holds this holder, checking the new slot first. It resets the view
        // and reports the change finished, with oldItem true only for the old slot, and returns
        // false when the holder is in neither slot. When old and new are the same holder, one call
        // clears only the new slot.
        boolean oldItem = false;
        if (CardChangeInfo.getNewHolder(change) == holder) {
            CardChangeInfo.setNewHolder(change, null);
        } else {
            if (CardChangeInfo.getOldHolder(change) != holder) {
                return false;
            }
            CardChangeInfo.setOldHolder(change, null);
            oldItem = true;
        }
        holder.itemView.setAlpha(1);
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        dispatchChangeFinished(holder, oldItem);
        return true;
    }

    private void finishAllAnimations() {
        // Cancels ViewPropertyAnimator work on every in-flight view, newest first, then reports
        // completion without checking isRunning; the in-flight lists themselves are not cleared
        // here.
        cancelItemAnimations(removingHolders);
        cancelItemAnimations(movingHolders);
        cancelItemAnimations(addingItems);
        cancelItemAnimations(changingHolders);
        dispatchAnimationsFinished();
    }

    private void cancelItemAnimations(List holders) {
        for (int index = holders.size() - 1; index >= 0; index--) {
            ((ViewHolder) holders.get(index)).itemView.animate().cancel();
        }
    }

    private void animateAddCardScale(ViewHolder holder, int defY) {
        // Registers the holder as adding so isRunning stays true, and pivots the view at its
        // horizontal centre and at defY, which may lie outside the view. It then scales the view
        // from 0.9 to 1 while fading it in over 150 ms; CardAddItemAnimatorListener gets the
        // holder and view for the end of the run.
        View view = holder.itemView;

        addingItems.add(holder);

        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(defY);

        Animator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", CARD_SCALE_FACTOR, 1);
        Animator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", CARD_SCALE_FACTOR, 1);
        CardInterpolator interpolator = new CardInterpolator();
        scaleXAnim.setInterpolator(interpolator);
        scaleYAnim.setInterpolator(interpolator);
        Animator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F);
        alphaAnim.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        animatorSet.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);
        animatorSet.addListener(new CardAddItemAnimatorListener(this, holder, view));

        animatorSet.start();
    }

    private void layoutRemoveGroup(List pendingCards) {
        // Scales every card of a removed group about one shared point, half the summed height
        // below the group's top. Each card's pivot is that half minus the heights of the cards
        // above it, so heights 100, 60 and 40 give a sum of 200 and pivots 100, 0 and -60.
        int sumHeight = 0;
        int defY = 0;
        for (CardItemInfo pendingCard : (List<CardItemInfo>) pendingCards) {
            if (CardItemInfo.getHolder(pendingCard) != null) {
                sumHeight += CardItemInfo.getHolder(pendingCard).itemView.getHeight();
            }
        }
        for (int i = 0; i < pendingCards.size(); i++) {
            if (i == 0) {
                animateRemoveCardScale(CardItemInfo.getHolder((CardItemInfo) pendingCards.get(i)), sumHeight / 2);
            } else {
                // If the previous entry has no holder, this card is skipped and the previous
                // card's height is not added to defY.
                if (CardItemInfo.getHolder((CardItemInfo) pendingCards.get(i - 1)) == null) {
                    continue;
                }
                defY += CardItemInfo.getHolder((CardItemInfo) pendingCards.get(i - 1)).itemView.getHeight();
                animateRemoveCardScale(CardItemInfo.getHolder((CardItemInfo) pendingCards.get(i)), sumHeight / 2 - defY);
            }
        }
    }

    private void layoutAddGroup(List pendingCards) {
        // Uses the same pivot layout as layoutRemoveGroup, but the cards scale and fade in.
        int defY = 0;
        int sumHeight = 0;

        for (CardItemInfo pendingCard : (List<CardItemInfo>) pendingCards) {
            if (CardItemInfo.getHolder(pendingCard) != null) {
                sumHeight += CardItemInfo.getHolder(pendingCard).itemView.getHeight();
            }
        }

        for (int index = 0; index < pendingCards.size(); index++) {
            if (index == 0) {
                animateAddCardScale(CardItemInfo.getHolder((CardItemInfo) pendingCards.get(index)), sumHeight / 2);
            } else {
                if (CardItemInfo.getHolder((CardItemInfo) pendingCards.get(index - 1)) == null) {
                    continue;
                }
                defY += CardItemInfo.getHolder((CardItemInfo) pendingCards.get(index - 1)).itemView.getHeight();
                animateAddCardScale(CardItemInfo.getHolder((CardItemInfo) pendingCards.get(index)), sumHeight / 2 - defY);
            }
        }
    }

    private void resetMoveTranslations(List moveItems) {
        // Clears both translations of each moved view and dispatches nothing.
        for (CardMoveInfo item : (List<CardMoveInfo>) moveItems) {
            CardMoveInfo.getHolder(item).itemView.setTranslationX(0);
            CardMoveInfo.getHolder(item).itemView.setTranslationY(0);
        }
    }

    private void applyChangeTranslations(List savedCardItemList, List changeGroupItems, float value) {
        // Advances the ungrouped changes by progress value. It slides each old and new view and,
        // unless the head changed, the saved cards past the change's old Y, by the consumed
        // distance.
        if (changeGroupItems.isEmpty()) {
            return;
        }

        for (int index = 0; index < changeGroupItems.size(); index++) {
            CardChangeInfo cardChange = (CardChangeInfo) changeGroupItems.get(index);
            // Changes that keep their Y are skipped.
            if (CardChangeInfo.getFromY(cardChange) == CardChangeInfo.getToY(cardChange)) {
                continue;
            }
            // translationY is the old Y minus the new Y. fromY 300, toY 200 and value 0.25 give
            // translationY 100 and consume 25, so with a normal adapter the new view sits at 75
            // and the old one at -25; at value 1 they reach 0 and -100. A reversed adapter swaps
            // which view carries the remaining distance.
            float translationY = CardChangeInfo.getFromY(cardChange) - CardChangeInfo.getToY(cardChange);
            float consume = translationY * value;
            if (recyclerView != null && recyclerView.getAdapter() instanceof ReversedCardAdapter) {
                CardChangeInfo.getNewHolder(cardChange).itemView.setTranslationY(-consume);
                CardChangeInfo.getOldHolder(cardChange).itemView.setTranslationY(translationY - consume);
            } else {
                CardChangeInfo.getNewHolder(cardChange).itemView.setTranslationY(translationY - consume);
                CardChangeInfo.getOldHolder(cardChange).itemView.setTranslationY(-consume);
            }
            // Once the remaining distance is within cornerRadius, the old view is hidden and the
            // new one shown. For a change whose toY is below its fromY, translationY is negative,
            // so this holds from the first frame.
            if (translationY - consume <= cornerRadius) {
                CardChangeInfo.getOldHolder(cardChange).itemView.setAlpha(0);
                CardChangeInfo.getNewHolder(cardChange).itemView.setAlpha(1);
            }
            // Check header change group, only the tail change group part can be translated.
            if (!headChanged) {
                for (CardItemInfo cardItemInfo : (List<CardItemInfo>) savedCardItemList) {
                    if (cardItemInfo == null || CardItemInfo.getHolder(cardItemInfo) == null
                        || CardItemInfo.getHolder(cardItemInfo).itemView == null) {
                        continue;
                    }
                    // Saved cards whose offset is greater than the change's old Y follow it by
                    // -consume.
                    if (CardItemInfo.getOffset(cardItemInfo) > CardChangeInfo.getFromY(cardChange)) {
                        CardItemInfo.getHolder(cardItemInfo).itemView.setTranslationY(-consume);
                    }
                }
            }
        }
    }

    private void applyChangeTranslationsAt(List savedCardItemList, List changeGroupItems, float value, int offset) {
        // Works like applyChangeTranslations, but the distance is taken as new Y minus old Y and
        // trailing cards are compared against toY; the corner frame is then applied once for the
        // whole group.
        if (changeGroupItems.isEmpty()) {
            return;
        }

        for (CardChangeInfo cardChange : (List<CardChangeInfo>) changeGroupItems) {
            if (CardChangeInfo.getFromY(cardChange) == CardChangeInfo.getToY(cardChange)) {
                continue;
            }
            // fromY 200, toY 300 and value 0.5 give translationY 100 and consume 50. With a normal
            // adapter the new view sits at -50 and the old one at 50; at value 1 they reach 0 and
            // 100.
            float translationY = CardChangeInfo.getToY(cardChange) - CardChangeInfo.getFromY(cardChange);
            float consume = translationY * value;
            if (recyclerView != null && recyclerView.getAdapter() instanceof ReversedCardAdapter) {
                CardChangeInfo.getNewHolder(cardChange).itemView.setTranslationY(consume);
                CardChangeInfo.getOldHolder(cardChange).itemView.setTranslationY(consume - translationY);
            } else {
                CardChangeInfo.getNewHolder(cardChange).itemView.setTranslationY(consume - translationY);
                CardChangeInfo.getOldHolder(cardChange).itemView.setTranslationY(consume);
            }
            if (!headChanged) {
                for (CardItemInfo cardItemInfo : (List<CardItemInfo>) savedCardItemList) {
                    if (cardItemInfo == null || CardItemInfo.getHolder(cardItemInfo) == null) {
                        continue;
                    }
                    if (CardItemInfo.getOffset(cardItemInfo) > CardChangeInfo.getToY(cardChange)) {
                        CardItemInfo.getHolder(cardItemInfo).itemView.setTranslationY(consume - translationY);
                    }
                }
            }
        }
        // With a changed head and an offset of at least cornerRadius, only the first change swaps
        // its views; otherwise the last change gets the clip and corner frame. The list is known
        // to be non-empty here, even if every change was skipped.
        if (headChanged && offset >= cornerRadius) {
            CardChangeInfo cardChange = (CardChangeInfo) changeGroupItems.get(0);
            CardChangeInfo.getOldHolder(cardChange).itemView.setAlpha(0);
            CardChangeInfo.getNewHolder(cardChange).itemView.setAlpha(1);
        } else {
            applyChangeFrame((CardChangeInfo) changeGroupItems.get(changeGroupItems.size() - 1), offset, value);
        }
    }

    private void startAddAnimations(List savedAddItems, List moveItems, List changeItems, boolean isFollowRemoveAnimate) {
        // With no ungrouped additions left, moves and changes end at once, unless a remove pass
        // started this round; in that case they were handed to it.
        if (savedAddItems == null || savedAddItems.isEmpty()) {
            if (!isFollowRemoveAnimate) {
                endPendingAnimations(changeItems, moveItems);
            }
            Log.e(LOG_TAG, "animateAddImpl additions isEmpty");
            return;
        }

        // Every holder is registered as in flight before the animator starts, so isRunning stays
        // true until they are removed, as finishAddAll does.
        for (CardItemInfo savedAddItem : (List<CardItemInfo>) savedAddItems) {
            addingItems.add(CardItemInfo.getHolder(savedAddItem));
        }
        for (CardMoveInfo item : (List<CardMoveInfo>) moveItems) {
            movingHolders.add(CardMoveInfo.getHolder(item));
        }
        for (CardChangeInfo item : (List<CardChangeInfo>) changeItems) {
            changingHolders.add(CardChangeInfo.getOldHolder(item));
            changingHolders.add(CardChangeInfo.getNewHolder(item));
        }
        CardInterpolator cardAddInter = new CardInterpolator();
        // Progress runs from 0 to 1 over getAddDuration: 350 ms after an expand, 200 ms otherwise.
        // The update listener gets the same lists and whether a remove pass runs too.
        addAnimator = ValueAnimator.ofFloat(0F, 1F);
        addAnimator.setDuration(getAddDuration());
        addAnimator.setInterpolator(cardAddInter);
        CardAddAnimatorUpdateListener cardAddListener = new CardAddAnimatorUpdateListener(this, savedAddItems, moveItems, changeItems,
            isFollowRemoveAnimate);
        addAnimator.addUpdateListener(cardAddListener);
        addAnimator.addListener(new CardAddAnimatorListener(this, savedAddItems, moveItems, changeItems));
        addAnimator.start();
    }

    private void applyCardTypeClip(View holderView, int offset) {
        // Reads the saved card type from the tag as an int, so callers come here only with that
        // tag set; the drawable must be an HnCardDrawable, or nothing happens.
        int cardType = (int) holderView.getTag(R.id.update_item_card_type);
        Drawable cardDrawable = holderView.getBackground();
        if (!(cardDrawable instanceof HnCardDrawable)) {
            return;
        }
        HnCardDrawable card = (HnCardDrawable) cardDrawable;

        // Offset -1 applies the padding and saved type at once. Any other offset clips by
        // cornerRadius minus offset, pads on the first such frame only, and applies the type once
        // offset is 2 or less. With a radius of 24, offset 20 clips by 4, and offset 2 clips by 22
        // and sets the type.
        if (offset == -1) {
            applyCardPadding(holderView, cardType);
            card.setCardType(cardType);
        } else {
            if (!paddingApplied) {
                applyCardPadding(holderView, cardType);
                paddingApplied = true;
            }
            card.clipRoundRect((int) (cornerRadius - offset), true, false);

            if (offset <= CARD_EDGE_OFFSET_LIMIT) {
                card.setCardType(cardType);
            }
        }
    }

    private void applyChangeFrame(CardChangeInfo changeInfo, int offset, float value) {
        // Per-frame corner treatment for the last change of a group; past progress 0.9 the old
        // view is hidden and the new one shown.
        View oldView;
        View newView;
        oldView = CardChangeInfo.getOldHolder(changeInfo).itemView;
        newView = CardChangeInfo.getNewHolder(changeInfo).itemView;
        if (value > CARD_SCALE_THRESHOLD) {
            oldView.setAlpha(0);
            newView.setAlpha(1);
        }
        Drawable cardDrawable = oldView.getBackground();
        if (cardDrawable instanceof HnCardDrawable) {
            HnCardDrawable card = (HnCardDrawable) cardDrawable;
            int cardType = card.getCardType();
            // Only card types 0 and 3 are touched. Temporary radii are set, (r, r, 0, 0) for type
            // 0 and none for type 3, and the card is clipped by cornerRadius minus offset, or by 0
            // once offset reaches the radius. Past 0.9 the radii widen again: all four for type 0,
            // the last two for type 3.
            if (cardType == 3 || cardType == 0) {
                if (cardType == 0) {
                    card.setCornerRadii(cornerRadius, cornerRadius, 0, 0);
                } else if (cardType == 3) {
                    card.setCornerRadii(0, 0, 0, 0);
                }
                card.clipRoundRect(offset < cornerRadius ? (int) (cornerRadius - offset) : 0, true, true);
                if (value > CARD_SCALE_THRESHOLD) {
                    if (cardType == 0) {
                        card.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                    } else if (cardType == 3) {
                        card.setCornerRadii(0, 0, cornerRadius, cornerRadius);
                    }
                }
            }
        }
    }

    // clip all group(multi-card scene) by finish card group change.
    private void applyChangeHolderCorners(CardChangeInfo changeInfo, int offSet) {
        View holderView = null;
        ViewHolder holder = CardChangeInfo.getNewHolder(changeInfo);
        if (holder != null) {
            holderView =  holder.itemView;
        }
        // A new view with a saved card type goes through applyCardTypeClip; an absent tag, or one
        // equal to -1, falls through to the drawable's own type.
        if (holderView != null && holderView.getTag(R.id.update_item_card_type) != null && (int) holderView.getTag(R.id.update_item_card_type) != NO_CARD_TYPE) {
            applyCardTypeClip(holderView, offSet);
        } else {
            // If it is an independent card, the type card is not saved.
            if (holderView != null) {
                // Here an offset of -1 leaves the drawable untouched.
                if (offSet == NO_CARD_TYPE) {
                    return;
                }
                Drawable cardDrawable = holderView.getBackground();
                if (!(cardDrawable instanceof HnCardDrawable)) {
                    return;
                }
                HnCardDrawable card = (HnCardDrawable) cardDrawable;
                int cardType = card.getCardType();
                // Uses the same radii steps as applyChangeFrame for types 0 and 3, but the clip is
                // cornerRadius minus offset with no floor at 0, and the radii are restored once
                // offset is 2 or less.
                if (cardType == 0 || cardType == 3) {
                    if (cardType == 0) {
                        card.setCornerRadii(cornerRadius, cornerRadius, 0, 0);
                    } else if (cardType == 3) {
                        card.setCornerRadii(0, 0, 0, 0);
                    }
                    card.clipRoundRect((int) (cornerRadius - offSet), true, false);
                    if (offSet <= CARD_EDGE_OFFSET) {
                        if (cardType == 0) {
                            card.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                        } else if (cardType == 3) {
                            card.setCornerRadii(0, 0, cornerRadius, cornerRadius);
                        }
                    }
                }
            }
        }
    }

    // finish the change of both holders of the change info.
    private void applyChangeCorners(CardChangeInfo changeInfo) {
        // Used by endAnimations to report both holders of a queued change finished;
        // clearChangeHolder resets each view first.
        if (CardChangeInfo.getOldHolder(changeInfo) != null) {
            clearChangeHolder(changeInfo, CardChangeInfo.getOldHolder(changeInfo));
        }
        if (CardChangeInfo.getNewHolder(changeInfo) != null) {
            clearChangeHolder(changeInfo, CardChangeInfo.getNewHolder(changeInfo));
        }
    }

    private void startRemoveAnimations(List savedRemoveItems, List moveItems, List changeItems) {
        // With removals left after grouping, every holder is registered as in flight and the
        // shared remove animator runs over getRemoveDuration: 250 ms after a collapse, 200 ms
        // otherwise. With none, moves and changes are finished at once.
        if (savedRemoveItems != null && !savedRemoveItems.isEmpty()) {
            for (CardItemInfo savedRemoveItem : (List<CardItemInfo>) savedRemoveItems) {
                removingHolders.add(CardItemInfo.getHolder(savedRemoveItem));
            }
            for (CardMoveInfo item : (List<CardMoveInfo>) moveItems) {
                movingHolders.add(CardMoveInfo.getHolder(item));
            }
            for (CardChangeInfo item : (List<CardChangeInfo>) changeItems) {
                changingHolders.add(CardChangeInfo.getOldHolder(item));
                changingHolders.add(CardChangeInfo.getNewHolder(item));
            }

            CardInterpolator cardRemoveInter = new CardInterpolator();
            removeAnimator = ValueAnimator.ofFloat(0F, 1F);
            removeAnimator.setDuration(getRemoveDuration());
            removeAnimator.setInterpolator(cardRemoveInter);
            CardRemoveAnimatorUpdateListener cardRemoveListener = new CardRemoveAnimatorUpdateListener(this, savedRemoveItems, moveItems,
                changeItems);
            removeAnimator.addUpdateListener(cardRemoveListener);
            removeAnimator.addListener(new CardRemoveAnimatorListener(this, savedRemoveItems, moveItems, changeItems));
            removeAnimator.start();
        } else {
            endPendingAnimations(changeItems, moveItems);
            Log.e(LOG_TAG, "animateRemoveImpl removals isEmpty");
        }
    }

    private void groupAndRemoveItems(List manualMoves, List manualChanges) {
        // Orders the queued removals by on-screen Y, wraps them, records reversed-adapter groups,
        // and empties the queue so that new animateRemove calls start a fresh one.
        Comparator<ViewHolder> ypositionComparator = (h, o) -> compareItemY(h, o);
        pendingRemoves.sort(ypositionComparator);
        List<CardItemInfo> savedRemoveItems = new ArrayList<>();

        for (ViewHolder holder : (List<ViewHolder>) pendingRemoves) {
            savedRemoveItems.add(new CardItemInfo(this, holder, null));
        }
        recordSavedCardPositions(pendingRemoves, true);

        pendingRemoves.clear();

        // Each removal whose saved position tag is a key of removeGroupCounts forms a group with
        // the next count - 1 entries by index. With counts {4: 2} and tags 3, 4, 5 and 6, the
        // entries tagged 4 and 5 form one group.
        if (removeGroupCounts.size() > 0) {
            List pendingRemoveCards = new ArrayList();
            for (int index = 0; index < savedRemoveItems.size(); index++) {
                if (CardItemInfo.getHolder(savedRemoveItems.get(index)) == null) {
                    continue;
                }

                Object tag = CardItemInfo.getHolder(savedRemoveItems.get(index)).itemView.getTag(R.id.save_card_item_position);
                int position = NO_POSITION;
                if (tag instanceof Integer) {
                    position = (Integer) tag;
                }
                if (!removeGroupCounts.containsKey(position) || removeGroupCounts.get(position) == null) {
                    continue;
                }
                // group items.
                List pendingCards = new ArrayList();
                pendingCards.add((CardItemInfo) savedRemoveItems.get(index));
                for (int groupIndex = index + 1; groupIndex < (Integer) removeGroupCounts.get(position) + index; groupIndex++) {
                    if (groupIndex >= 0 && groupIndex < savedRemoveItems.size()) {
                        pendingCards.add((CardItemInfo) savedRemoveItems.get(groupIndex));
                    }
                }
                pendingRemoveCards.add(pendingCards);
            }
            removeGroupCounts.clear();
            // layout group.
            for (int i = 0; i < pendingRemoveCards.size(); i++) {
                List pendingCards = (List) pendingRemoveCards.get(i);
                layoutRemoveGroup(pendingCards);
                // removeAll returns false only when nothing was removed, which is logged.
                if (!savedRemoveItems.removeAll(pendingCards)) {
                    Log.e(LOG_TAG, "animateRemoveItems：remove group items is fail");
                }
                pendingCards.clear();
            }
        }
        // update saved group info
        updateSavedRemoveGroups(savedRemoveItems);
        startRemoveAnimations(savedRemoveItems, manualMoves, manualChanges);
    }

    private void animateRemoveCardScale(ViewHolder holder, int defHeight) {
        // The counterpart of animateAddCardScale: it registers the holder as removing and scales
        // the view from 1 to 0.9 while fading it out over 150 ms about the given pivot.
        View view = holder.itemView;
        removingHolders.add(holder);

        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(defHeight);

        Animator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1F, CARD_SCALE_FACTOR);
        Animator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1F, CARD_SCALE_FACTOR);
        CardInterpolator interpolator = new CardInterpolator();
        scaleXAnim.setInterpolator(interpolator);
        scaleYAnim.setInterpolator(interpolator);
        Animator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);
        alphaAnim.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        animatorSet.setDuration(OVERALL_APPEAR_OR_DISAPPEAR_DURATION);
        animatorSet.addListener(new CardRemoveItemAnimatorListener(this, holder, view));

        animatorSet.start();
    }

    @Override
    public boolean isRunning() {
        // The shared ValueAnimators are not checked directly, only through the holders registered
        // for them.
        return !pendingAdds.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty()
               || !pendingRemoves.isEmpty() || !movingHolders.isEmpty() || !removingHolders.isEmpty()
               || !addingItems.isEmpty() || !changingHolders.isEmpty();
    }

    @Override
    public void runPendingAnimations() {
        boolean removalsPending = !pendingRemoves.isEmpty();
        boolean movesPending = !pendingMoves.isEmpty();
        boolean changesPending = !pendingChanges.isEmpty();
        boolean additionsPending = !pendingAdds.isEmpty();
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }

        // Moves and changes are copied out and their queues cleared, so calls made while these
        // animations run fill fresh queues; both passes receive the same copies.
        List<CardMoveInfo> movesToRun = new ArrayList<>();
        movesToRun.addAll(pendingMoves);
        pendingMoves.clear();
        List<CardChangeInfo> changesToRun = new ArrayList<>();
        changesToRun.addAll(pendingChanges);
        pendingChanges.clear();
        // removal animations should happen first
        if (removalsPending) {
            groupAndRemoveItems(movesToRun, changesToRun);
        }
        // The add pass learns whether removals ran, so an empty add pass leaves moves and changes
        // to the remove pass.
        if (additionsPending) {
            groupAndAddItems(movesToRun, changesToRun, removalsPending);
        }
        // When only moves or changes were queued, they are not animated: endPendingAnimations puts
        // them in their end state and reports them finished.
        if (removalsPending || additionsPending) {
            return;
        }
        endPendingAnimations(changesToRun, movesToRun);
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        // The view stays invisible until its animation fades it in; returning true tells
        // RecyclerView to call runPendingAnimations.
        prepareItemAnimation(holder);
        holder.itemView.setAlpha(0);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holderView, int x, int y, int newX, int newY) {
        // The view's current translation is added to the start so an interrupted move resumes from
        // where the view is drawn. It is read before prepareItemAnimation, which can reset the
        // translation of a pending move of this holder. From y 100 with translationY 20 and newY
        // 200, deltaY is 80 and the view is offset by -80 to appear at its old place.
        View itemView = holderView.itemView;
        x += (int) itemView.getTranslationX();
        y += (int) itemView.getTranslationY();
        prepareItemAnimation(holderView);
        int deltaX = newX - x;
        int deltaY = newY - y;
        // No distance means nothing to animate, so the move is reported finished, and false tells
        // RecyclerView that no run is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holderView);
            return false;
        }
        if (deltaX != 0) {
            itemView.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            itemView.setTranslationY(-deltaY);
        }
        pendingMoves.add(new CardMoveInfo(holderView, x, y, newX, newY));
        return true;
    }

    @Override
    public void endAnimation(ViewHolder holderView) {
        // Stops this view's ViewPropertyAnimator, then both shared animators, which affects every
        // holder they drive. The holder is then removed from each queue and in-flight list with
        // the matching finish callback.
        View itemView = holderView.itemView;
        itemView.animate().cancel();
        // The shared add and remove animators are stopped before they are forgotten, since a later
        // endAnimator could no longer reach them.
        if (removeAnimator != null) {
            removeAnimator.cancel();
        }
        removeAnimator = null;
        if (addAnimator != null) {
            addAnimator.cancel();
        }
        addAnimator = null;
        // Walked backwards so removals do not skip entries.
        for (int index = pendingMoves.size() - 1; index >= 0; index--) {
            if (CardMoveInfo.getHolder((CardMoveInfo) pendingMoves.get(index)) == holderView) {
                itemView.setTranslationY(0);
                itemView.setTranslationX(0);
                dispatchMoveFinished(holderView);
                pendingMoves.remove(index);
            }
        }
        removeChangeEntries(pendingChanges, holderView);
        // Queued additions were hidden by animateAdd, so full alpha is restored before any queued
        // removal or addition is reported finished.
        if (pendingRemoves.remove(holderView)) {
            itemView.setAlpha(1);
            dispatchRemoveFinished(holderView);
        }
        if (pendingAdds.remove(holderView)) {
            itemView.setAlpha(1);
            dispatchAddFinished(holderView);
        }
        removingHolders.remove(holderView);
        addingItems.remove(holderView);
        changingHolders.remove(holderView);
        movingHolders.remove(holderView);
        dispatchFinishedIfIdle();
    }

    @Override
    public void endAnimations() {
        // Finishes everything still queued: moves are reset and reported, removals reported
        // without touching the view, additions made visible and reported, and changes finished
        // through applyChangeCorners. Anything still in flight is then cancelled by
        // finishAllAnimations.
        for (int index = pendingMoves.size() - 1; index >= 0; index--) {
            CardMoveInfo item = (CardMoveInfo) pendingMoves.get(index);
            View view = CardMoveInfo.getHolder(item).itemView;
            view.setTranslationY(0);
            view.setTranslationX(0);
            dispatchMoveFinished(CardMoveInfo.getHolder(item));
            pendingMoves.remove(index);
        }
        for (int index = pendingRemoves.size() - 1; index >= 0; index--) {
            ViewHolder item = (ViewHolder) pendingRemoves.get(index);
            dispatchRemoveFinished(item);
            pendingRemoves.remove(index);
        }
        for (int index = pendingAdds.size() - 1; index >= 0; index--) {
            ViewHolder item = (ViewHolder) pendingAdds.get(index);
            item.itemView.setAlpha(1);
            dispatchAddFinished(item);
            pendingAdds.remove(index);
        }
        for (int index = pendingChanges.size() - 1; index >= 0; index--) {
            applyChangeCorners((CardChangeInfo) pendingChanges.get(index));
        }
        pendingChanges.clear();
        if (isRunning()) {
            finishAllAnimations();
        }
    }

    @Override
    public long getRemoveDuration() {
        // 250 ms after collapseCardItems or setCardAnimExpandType, otherwise 200 ms.
        return collapseAnim ? CARD_COLLAPSE_DURATION : DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;
    }

    @Override
    public long getAddDuration() {
        // 350 ms after expandCardItems or setCardAnimExpandType, otherwise 200 ms.
        return expandAnim ? CARD_EXPAND_DURATION : DYNAMIC_APPEAR_OR_DISAPPEAR_DURATION;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolderViewHolder, ViewHolder newHolderViewHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // A card type saved on the old view selects the card path; without the tag, cardType stays
        // -1.
        int cardType = NO_CARD_TYPE;
        if (oldHolderViewHolder.itemView.getTag(R.id.update_item_card_type) != null) {
            cardType = (int) oldHolderViewHolder.itemView.getTag(R.id.update_item_card_type);
        }
        boolean hasCardType = cardType != NO_CARD_TYPE;
        // For a single holder with a saved type, the drawable's current type goes into the tag and
        // the saved type is applied now, so the tag then holds the type that applyCardTypeClip
        // restores later. A different new holder has its tag cleared.
        if (oldHolderViewHolder == newHolderViewHolder && hasCardType) {
            Drawable cardDrawable = newHolderViewHolder.itemView.getBackground();
            if (cardDrawable instanceof HnCardDrawable) {
                HnCardDrawable card = (HnCardDrawable) cardDrawable;
                int originType = card.getCardType();
                newHolderViewHolder.itemView.setTag(R.id.update_item_card_type, originType);
                card.setCardType(cardType);
            }
        } else {
            newHolderViewHolder.itemView.setTag(R.id.update_item_card_type, null);
        }
        // The same holder without a card type is handled as a plain move.
        if (oldHolderViewHolder == newHolderViewHolder && !hasCardType) {
            return animateMove(oldHolderViewHolder, fromX, fromY, toX, toY);
        } else {
            // The old view's translation is kept across prepareItemAnimation and subtracted from
            // the distance: fromY 100, toY 160 and translationY 10 give deltaY 50, so the new view
            // starts at -50.
            float fromXFloat = oldHolderViewHolder.itemView.getTranslationX();
            float fromYFloat = oldHolderViewHolder.itemView.getTranslationY();
            prepareItemAnimation(oldHolderViewHolder);
            oldHolderViewHolder.itemView.setTranslationX(fromXFloat);
            oldHolderViewHolder.itemView.setTranslationY(fromYFloat);
            oldHolderViewHolder.itemView.setAlpha(1);
            int deltaX = (int) (toX - fromX - fromXFloat);
            int deltaY = (int) (toY - fromY - fromYFloat);
            if (newHolderViewHolder != null) {
                prepareItemAnimation(newHolderViewHolder);
                newHolderViewHolder.itemView.setTranslationX(-deltaX);
                newHolderViewHolder.itemView.setTranslationY(-deltaY);
                // The new view fades in only for an ordinary change; with a card type it is the
                // same view and stays visible.
                if (!hasCardType) {
                    newHolderViewHolder.itemView.setAlpha(0);
                } else {
                    newHolderViewHolder.itemView.setAlpha(1);
                }
            }
            // The change is queued with its layout coordinates; the view offsets were already set
            // above.
            pendingChanges.add(new CardChangeInfo(oldHolderViewHolder, newHolderViewHolder,
                fromX, fromY, toX, toY));
            return true;
        }
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        prepareItemAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(ViewHolder viewHolder, List payloads) {
        // Non-empty payloads let RecyclerView rebind the same holder, so animateChange sees old
        // and new as one holder; otherwise SimpleItemAnimator's default decides.
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
    }

    private void finishRemoveAll(List pendingRemovals, List pendingMoves, List pendingChanges) {
        // The final step of the remove pass: removed views go back to full alpha, no clip and no
        // offset before RecyclerView is told they are gone, and every holder leaves its in-flight
        // list.
        for (CardItemInfo pendingRemoval : (List<CardItemInfo>) pendingRemovals) {
            CardItemInfo.getHolder(pendingRemoval).itemView.setAlpha(1);
            CardItemInfo.getHolder(pendingRemoval).itemView.setClipBounds(null);
            CardItemInfo.getHolder(pendingRemoval).itemView.setTranslationY(0);
            dispatchRemoveFinished(CardItemInfo.getHolder(pendingRemoval));
            removingHolders.remove(CardItemInfo.getHolder(pendingRemoval));
        }
        for (CardMoveInfo pendingMove : (List<CardMoveInfo>) pendingMoves) {
            dispatchMoveFinished(CardMoveInfo.getHolder(pendingMove));
            movingHolders.remove(CardMoveInfo.getHolder(pendingMove));
        }
        for (CardChangeInfo pendingChange : (List<CardChangeInfo>) pendingChanges) {
            CardChangeInfo.getOldHolder(pendingChange).itemView.setAlpha(1);
            CardChangeInfo.getOldHolder(pendingChange).itemView.setTranslationX(0);
            CardChangeInfo.getOldHolder(pendingChange).itemView.setTranslationY(0);
            dispatchChangeFinished(CardChangeInfo.getOldHolder(pendingChange), true);
            changingHolders.remove(CardChangeInfo.getOldHolder(pendingChange));
            CardChangeInfo.getNewHolder(pendingChange).itemView.setAlpha(1);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTranslationX(0);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTranslationY(0);
            CardChangeInfo.getNewHolder(pendingChange).itemView.setTag(R.id.update_item_card_type, null);
            dispatchChangeFinished(CardChangeInfo.getNewHolder(pendingChange), false);
            changingHolders.remove(CardChangeInfo.getNewHolder(pendingChange));
        }
    }

    public void setCardItemAnimatorListener(CardItemAnimatorListener listener) {
        // May be null; each place that uses the listener checks it first.
        this.animatorListener = listener;
    }

    /**
     * Uses the expand and collapse durations for the following card animations.
     */
    public void setCardAnimExpandType() {
        expandAnim = true;
        collapseAnim = true;
    }

    /**
     * Inserts the card items with the expand animation.
     *
     * @param start    start
     * @param itemCount itemCount
     */
    public void expandCardItems(int start, int itemCount) {
        // Requires an HnAbsCardAdapter. The shared animators are stopped before the scroll and
        // layout check, so they stop even when the call then returns.
        if (this.recyclerView == null) {
            Log.e(LOG_TAG, "expandCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = this.recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            Log.e(LOG_TAG, "expandCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        endAnimator();
        // Nothing is notified during a scroll or a layout computation; RecyclerView rejects
        // adapter notifications while it computes a layout.
        if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || this.recyclerView.isComputingLayout()) {
            return;
        }
        this.expandAnim = true;
        adapter.notifyItemRangeInserted(start, itemCount);
        // The card before the inserted range is rebound so it can animate as a change; with start
        // 0 this is position -1.
        adapter.notifyItemChanged(start - 1);
    }

    public void dynamicAppearCardItems(int positionStart, int insertCount) {
        if (recyclerView == null) {
            Log.e(LOG_TAG, "dynamicAppearCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = this.recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            Log.e(LOG_TAG, "dynamicAppearCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        this.endAnimator();
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || recyclerView.isComputingLayout()) {
            return;
        }
        // headChanged is reset on every dynamic call and set again only for a change at position
        // 0.
        headChanged = false;
        final HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
        int currentGroupId = cardAdapter.getCardGroupId(positionStart);
        // The adapter is asked for group ids just before, at the start, at the end and just after
        // the range, including position -1 when positionStart is 0.
        int beforeGroupId = cardAdapter.getCardGroupId(positionStart - 1);
        int afterGroupId = cardAdapter.getCardGroupId(positionStart + insertCount - 1);
        int endGroupId = cardAdapter.getCardGroupId(positionStart + insertCount);

        // The range is registered as its own group when its start has no group id, or when it
        // starts a group different from the card before and its last card's group differs from the
        // card after (&& binds tighter than ||). Ids 1 before, 2 and 2 inserted, 3 after register
        // it; an insert inside group 1 is not registered and uses the shared animator.
        if (currentGroupId == -1 || currentGroupId != beforeGroupId && afterGroupId != endGroupId) {
            // add group counts to the map
            this.addGroupCounts.put(positionStart, insertCount);
        }
        adapter.notifyItemRangeInserted(positionStart, insertCount);
        // At position 0 the card after the range, the former head, is rebound; otherwise the card
        // before the range is.
        if (positionStart == 0) {
            headChanged = true;
            adapter.notifyItemChanged(positionStart + insertCount);
        } else {
            adapter.notifyItemChanged(positionStart - 1);
        }
    }

    public void dynamicDisappearCardItems(int positionStart, int removeCount) {
        if (this.recyclerView == null) {
            Log.e(LOG_TAG, "dynamicDisappearCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = this.recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            Log.e(LOG_TAG, "dynamicDisappearCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        this.endAnimator();

        if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || this.recyclerView.isComputingLayout()) {
            return;
        }
        headChanged = false;
        final HnAbsCardAdapter cardAdapter = (HnAbsCardAdapter) adapter;
        int currentGroupId = cardAdapter.getCardGroupId(positionStart);
        int beforeGroupId = cardAdapter.getCardGroupId(positionStart - 1);
        int afterGroupId = cardAdapter.getCardGroupId(positionStart + removeCount - 1);
        int endGroupId = cardAdapter.getCardGroupId(positionStart + removeCount);

        // The same group test as dynamicAppearCardItems, applied to the removed range.
        if (currentGroupId == -1 || currentGroupId != beforeGroupId && afterGroupId != endGroupId) {
            this.removeGroupCounts.put(positionStart, removeCount);
        }
        adapter.notifyItemRangeRemoved(positionStart, removeCount);
        // After the removal notice, positionStart refers to the card that followed the range, and
        // that card is rebound at the head; otherwise the card before the range is rebound.
        if (positionStart == 0) {
            headChanged = true;
            adapter.notifyItemChanged(positionStart);
        } else {
            adapter.notifyItemChanged(positionStart - 1);
        }
    }

    public void collapseCardItems(int start, int itemCount) {
        if (this.recyclerView == null) {
            Log.e(LOG_TAG, "collapseCardItems mRecyclerView is null");
            return;
        }
        Adapter adapter = this.recyclerView.getAdapter();
        if (!(adapter instanceof HnAbsCardAdapter)) {
            Log.e(LOG_TAG, "collapseCardItems adapter is not HnAbsCardAdapter");
            return;
        }
        this.endAnimator();
        if (this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || this.recyclerView.isComputingLayout()) {
            return;
        }
        // collapseAnim switches to the 250 ms remove duration before the removal is notified.
        this.collapseAnim = true;
        adapter.notifyItemRangeRemoved(start, itemCount);
        adapter.notifyItemChanged(start - 1);
    }

    public void endAnimator() {
        // Acts only while isRunning is true, and cancels only an animator that is running; an
        // animator that exists but has finished keeps its reference.
        if (isRunning()) {
            if (addAnimator != null && addAnimator.isRunning()) {
                addAnimator.cancel();
                addAnimator = null;
            }
            if (removeAnimator != null && removeAnimator.isRunning()) {
                removeAnimator.cancel();
                removeAnimator = null;
            }
        }
    }

    /**
     * Groups the pending additions and starts the add animation.
     *
     * @param manualMoves pending moves
     * @param manualChanges pending changes
     * @param isFollowRemoveAnimate whether a remove animation runs as well
     */
    private void groupAndAddItems(List manualMoves, List manualChanges, boolean isFollowRemoveAnimate) {
        // Orders the queued additions by adapter position before wrapping and grouping them, then
        // empties the queue.
        Comparator<ViewHolder> comparator = (h, o) -> compareAdapterPosition(h, o);
        pendingAdds.sort(comparator);
        // Need anim items.
        final List<CardItemInfo> savedAddItems = new ArrayList<>();

        for (ViewHolder holder : (List<ViewHolder>) pendingAdds) {
            savedAddItems.add(new CardItemInfo(this, holder, null));
        }

        recordSavedCardPositions(pendingAdds, false);

        pendingAdds.clear();

        // Here the group keys are adapter positions, not the saved tags used for removals. With
        // counts {5: 3} and positions 4 to 8, the entries at 5, 6 and 7 form one group that scales
        // in on its own.
        if (addGroupCounts.size() > 0) {
            // holders to be layout.
            List pendingCards = new ArrayList();
            for (int index = 0; index < savedAddItems.size(); index++) {
                if (CardItemInfo.getHolder(savedAddItems.get(index)) == null) {
                    continue;
                }
                int position = CardItemInfo.getHolder(savedAddItems.get(index)).getAdapterPosition();
                if (!addGroupCounts.containsKey(position) || addGroupCounts.get(position) == null) {
                    continue;
                }
                // group items.
                List groupCards = new ArrayList();
                groupCards.add((CardItemInfo) savedAddItems.get(index));
                for (int groupIndex = index + 1; groupIndex < (Integer) addGroupCounts.get(position) + index; groupIndex++) {
                    if (groupIndex >= 0 && groupIndex < savedAddItems.size()) {
                        groupCards.add((CardItemInfo) savedAddItems.get(groupIndex));
                    }
                }
                pendingCards.add(groupCards);
            }
            addGroupCounts.clear();
            // layout group.
            for (int index = 0; index < pendingCards.size(); index++) {
                List pendingGroup = (List) pendingCards.get(index);
                layoutAddGroup(pendingGroup);
                if (!savedAddItems.removeAll(pendingGroup)) {
                    Log.e(LOG_TAG, "animateAddItems：remove group items is fail");
                }
                pendingGroup.clear();
            }
        }
        // update saved group info.
        updateSavedAddGroups(savedAddItems);
        // The ungrouped rest gets run offsets and goes to the shared add animator, which is told
        // whether a remove pass ran first.
        startAddAnimations(savedAddItems, manualMoves, manualChanges, isFollowRemoveAnimate);
    }
}
