/*
 * Smooth scroller that ends where its SnapHelperBase wants the target view, decelerating over the
 * distances the helper computes.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class SnapSmoothScroller extends SmoothScrollerBase {
    public final SnapHelperBase snapHelper;

    public SnapSmoothScroller(SnapHelperBase snapHelper, Context context) {
        super(context);
        this.snapHelper = snapHelper;
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The value is inverse to densityDpi: 0.625 at 160 dpi and 0.25 at 400 dpi. So this value
        // times the pixel count of a fixed physical length stays constant.
        return 100.0f / displayMetrics.densityDpi;
    }

    @Override
    public void onTargetFound(View targetView, RecyclerViewState state, ScrollAction action) {
        if (snapHelper.mRecyclerView == null) {
            // The associated RecyclerView has been removed so there is no action to take.
            return;
        }
        int[] snapDistances = snapHelper.calculateDistanceToFinalSnap(snapHelper.mRecyclerView.getLayoutManager(), targetView);
        final int dx = snapDistances[0];
        final int dy = snapDistances[1];
        // The larger axis sets the duration; for example, dx -120 and dy 30 use 120. A time of
        // zero or less leaves the action unchanged.
        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        if (time > 0) {
            action.update(dx, dy, time, mDecelerateInterpolator);
        }
    }
}
