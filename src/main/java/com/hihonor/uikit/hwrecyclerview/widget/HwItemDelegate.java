package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import unnamed.mv;
import unnamed.nv;
import unnamed.o;

/**
 * Per-item accessibility delegate. It advertises click and long-click actions only while the
 * owning list has the matching item listener set.
 */
public class HwItemDelegate extends mv {
    public final HwRecyclerView recyclerView;

    public HwItemDelegate(HwRecyclerView recyclerView, nv delegate) {
        super(delegate);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, o info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Each action is added on its own, so an item can expose click, long click, both or
        // neither.
        if (HwRecyclerView.getItemClickListener(recyclerView) != null) {
            info.a(AccessibilityNodeInfo.ACTION_CLICK);
            info.Q(true);
        }
        if (HwRecyclerView.getItemLongClickListener(recyclerView) != null) {
            info.a(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            info.Y(true);
        }
    }
}
