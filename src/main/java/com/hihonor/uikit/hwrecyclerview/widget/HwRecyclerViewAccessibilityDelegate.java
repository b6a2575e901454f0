/*
 * Connects a HwRecyclerView to RecyclerView's accessibility support and supplies the item delegate
 * that adds click actions.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

/**
 * Accessibility delegate for the list. Every call returns a new item delegate bound to this list.
 */
public class HwRecyclerViewAccessibilityDelegate extends RecyclerViewAccessibilityDelegate {
    public final HwRecyclerView recyclerView;

    public HwRecyclerViewAccessibilityDelegate(HwRecyclerView recyclerView, RecyclerView view) {
        // view goes to the base delegate; recyclerView is kept for the item delegates' listener
        // lookups.
        super(view);
        this.recyclerView = recyclerView;
    }

    @Override
    public AccessibilityDelegateCompat getItemDelegate() {
        // Builds a new item delegate per call with none cached; each one reads the list's
        // listeners when it builds a node.
        return new HwItemDelegate(recyclerView, this);
    }
}
