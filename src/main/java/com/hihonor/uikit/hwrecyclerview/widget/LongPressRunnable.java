/*
 * Shows the pressed state of the item under touchX and touchY, but only if the touch mode is still
 * 0 when it runs. It moves the selector to that child and sets its hotspot. The selector's
 * transition runs over the long-press timeout when the list is long-clickable, and is reset
 * otherwise. touchX and touchY are read in run, so they must be set before it runs.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewConfiguration;

final class LongPressRunnable implements Runnable {
    public final HwRecyclerView recyclerView;
    public float touchX;
    public float touchY;

    LongPressRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        // Any other touch mode means the gesture has moved on, so only the tap-check state is
        // updated.
        if (HwRecyclerView.getTouchMode(recyclerView) != 0) {
            HwRecyclerView.setTapCheckState(recyclerView, 2);
            return;
        }

        HwRecyclerView.setTouchMode(recyclerView, 1);

        View child = recyclerView.findChildViewUnder(touchX, touchY);
        if (child != null) {
            recyclerView.positionSelector(child);
            recyclerView.refreshDrawableState();

            final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
            final boolean longClickable = recyclerView.isLongClickable();

            if (HwRecyclerView.getSelectorDrawable(recyclerView) != null) {
                final Drawable d = HwRecyclerView.getSelectorDrawable(recyclerView).getCurrent();
                if (d != null && d instanceof TransitionDrawable) {
                    // A long-clickable list animates the selector for the long-press timeout;
                    // otherwise the transition goes back to its start.
                    if (longClickable) {
                        ((TransitionDrawable) d).startTransition(longPressTimeout);
                    } else {
                        ((TransitionDrawable) d).resetTransition();
                    }
                }

                HwRecyclerView.getSelectorDrawable(recyclerView).setHotspot(touchX, touchY);
            }

            if (!longClickable) {
                // Without long-click support the touch mode moves straight to 2.
                HwRecyclerView.setTouchMode(recyclerView, 2);
            }
        }

        HwRecyclerView.setTapCheckState(recyclerView, 2);
    }
}
