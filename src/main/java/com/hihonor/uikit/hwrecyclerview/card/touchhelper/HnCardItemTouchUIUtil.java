/*
 * Moves the dragged view by setting its translation. While the drag is active, it raises the
 * view's elevation just above every other child so the view draws on top. The original elevation
 * is saved in a view tag on the first active frame. clearView restores that elevation and sets
 * translation back to zero. onDrawOver and onSelected do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.RecyclerView;

class HnCardItemTouchUIUtil implements HnItemTouchUIUtil {
    /**
     * A single shared instance; all per-view state is kept in view tags.
     */
    public static final HnItemTouchUIUtil INSTANCE = new HnCardItemTouchUIUtil();

    /**
     * Skips the dragged view so its own raised elevation is not counted; returns 0 when there are
     * no other children.
     */
    private static float getMaxChildElevation(RecyclerView recyclerView, View view) {
        int childCount = recyclerView.getChildCount();
        float maxElevation = 0f;
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child != view) {
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > maxElevation) {
                    maxElevation = elevation;
                }
            }
        }
        return maxElevation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                       float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (isCurrentlyActive) {
            final int previousElevationId = R.id.item_touch_helper_previous_elevation;
            Object origElevation = view.getTag(previousElevationId);
            // A null tag marks the first active frame, and later frames keep the saved original
            // and the raised value. For example, neighbours at elevations 2 and 4 raise the view
            // to 5.
            if (origElevation == null) {
                origElevation = ViewCompat.getElevation(view);
                float newElevation = getMaxChildElevation(recyclerView, view) + 1f;
                ViewCompat.setElevation(view, newElevation);
                view.setTag(previousElevationId, origElevation);
            }
        }
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView,
                           View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }

    @Override
    public void onSelected(View view) {

    }

    @Override
    public void clearView(View view) {
        final int previousElevationId = R.id.item_touch_helper_previous_elevation;
        final Object tag = view.getTag(previousElevationId);
        // A non-Float tag leaves elevation as it is, but the tag is still cleared so the next drag
        // saves a fresh original.
        if (tag instanceof Float) {
            ViewCompat.setElevation(view, (Float) tag);
        }
        view.setTag(previousElevationId, null);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
