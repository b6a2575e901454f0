package com.hihonor.uikit.hwrecyclerview.widget;

/**
 * Posted when the parent has no height yet, so layout runs again and item scaling can be computed.
 */
class RequestLayoutRunnable implements Runnable {
    public final HwScaleLayoutCallback callback;

    public final HwRecyclerView recyclerView;

    public RequestLayoutRunnable(HwScaleLayoutCallback callback, HwRecyclerView recyclerView) {
        this.callback = callback;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        // No need to judge null, recyclerView is not null here
        recyclerView.requestLayout();
    }
}
