/*
 * Scales each laid-out child of an HwRecyclerView by its vertical distance from the parent's
 * center, so the middle child is the largest. The constructor turns a 76 dp item size into a pixel
 * falloff once, and onLayoutFinished applies that curve to each child. While the parent has no
 * height yet, it posts a request for another layout instead.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.Adapter;

public class HwScaleLayoutCallback extends HwLinearLayoutManager.LayoutCallback {
    private static final int BASE_ITEM_SIZE_DP = 76;

    private static final float DEFAULT_DENSITY = 3.0f;

    private static final float CENTER_SCALE = 1.12f;

    private static final float CURVE_FACTOR = -0.34f;

    private static final float SCALE_FALLOFF_FACTOR = 2.0f;

    private float falloff;

    public HwScaleLayoutCallback(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        density = density > 0 ? density : DEFAULT_DENSITY;
        float baseItemSize = BASE_ITEM_SIZE_DP * density;
        // At density 3 the item is 228 px, so an offset of 228 px gives a scale of 1.12 - 0.34 =
        // 0.78.
        falloff = CURVE_FACTOR / (baseItemSize * baseItemSize);
    }

    @Override
    public void onLayoutFinished(View child, HwRecyclerView parent) {
        int parentHeight = parent.getHeight();
        if (parentHeight == 0) {
            // Offsets can't be measured yet, so a later layout pass calls back here.
            parent.post(new RequestLayoutRunnable(this, parent));
            return;
        }

        Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int currentItemPosition = parent.getChildAdapterPosition(child);
        int itemType = adapter.getItemViewType(currentItemPosition);
        // Children whose view type has this bit set keep their current scale.
        if ((0x10000000 & itemType) != 0) {
            return;
        }

        // calculate child offset
        float childCenter = child.getHeight() / SCALE_FALLOFF_FACTOR + child.getY();
        float offset = Math.abs(childCenter - parentHeight / SCALE_FALLOFF_FACTOR);
        // calculate new scale
        float newScale = CENTER_SCALE + falloff * offset * offset;
        // About 1.8 item sizes from the center the curve turns negative.
        if (newScale < 0) {
            newScale = 0;
        }
        // apply new scale
        child.setScaleX(newScale);
        child.setScaleY(newScale);
    }
}
