/*
 * Resets the recycler's delete bookkeeping. It drops the visible item list and sets the last
 * visible delete position to NO_POSITION. It also sets delete enabled to the opposite of deleting,
 * sets delete state 9 and empties the temporary rect.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

class ResetStateRunnable implements Runnable {
    public final HwRecyclerView recyclerView;
    public final boolean deleting;

    public ResetStateRunnable(HwRecyclerView recyclerView, boolean deleting) {
        this.recyclerView = recyclerView;
        this.deleting = deleting;
    }

    @Override
    public void run() {
        HwRecyclerView.setVisibleItemInfos(recyclerView, null);
        HwRecyclerView.setLastVisiblePosForDelete(recyclerView, RecyclerView.NO_POSITION);
        recyclerView.setEnabledForDelete(!deleting);
        HwRecyclerView.setDeleteState(recyclerView, 9);
        HwRecyclerView.getTempRect(recyclerView).setEmpty();
    }
}
