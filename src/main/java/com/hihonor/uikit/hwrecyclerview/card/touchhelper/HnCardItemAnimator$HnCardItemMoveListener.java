package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import unnamed.ViewHolder;

/**
 * Mover change listener, when the card is changed, return the card change start and end information
 */
public interface HnCardItemAnimator$HnCardItemMoveListener {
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
