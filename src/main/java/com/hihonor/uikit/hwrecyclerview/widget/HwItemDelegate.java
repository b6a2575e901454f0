/*
 * Builds the accessibility node of each list item from the base item delegate, then adds click and
 * long-click actions according to the listeners of the owning HwRecyclerView. The listeners are
 * read each time a node is built. Setting or clearing one therefore changes what accessibility
 * services see from the next node on.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

/**
 * Per-item accessibility delegate. It advertises click and long-click actions only while the
 * owning list has the matching item listener set.
 */
public class HwItemDelegate extends RecyclerViewAccessibilityDelegate.ItemDelegate {
    public final HwRecyclerView recyclerView;

    public HwItemDelegate(HwRecyclerView recyclerView, RecyclerViewAccessibilityDelegate delegate) {
        // The base ItemDelegate keeps the list delegate it belongs to.
        super(delegate);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The base info is filled first, so the actions below add to it rather than being
        // overwritten.
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Each action is added on its own, so an item can expose click, long click, both or
        // neither.
        if (HwRecyclerView.getItemClickListener(recyclerView) != null) {
            info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            info.setClickable(true);
        }
        if (HwRecyclerView.getItemLongClickListener(recyclerView) != null) {
            info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            info.setLongClickable(true);
        }
    }
}
