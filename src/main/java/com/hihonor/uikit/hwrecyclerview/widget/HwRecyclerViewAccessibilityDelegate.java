package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.f;
import unnamed.nv;

/**
 * Accessibility delegate for the list. Every call returns a new item delegate bound to this list.
 */
public class HwRecyclerViewAccessibilityDelegate extends nv {
    public final HwRecyclerView recyclerView;

    public HwRecyclerViewAccessibilityDelegate(HwRecyclerView recyclerView, RecyclerView view) {
        super(view);
        this.recyclerView = recyclerView;
    }

    @Override
    public f getItemDelegate() {
        return new HwItemDelegate(recyclerView, this);
    }
}
