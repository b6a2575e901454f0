package unnamed;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Anchor for a layout pass: an adapter position plus a pixel coordinate. After reset the position
 * is -1 and the coordinate is Integer.MIN_VALUE, meaning unset.
 */
public class AnchorInfo {
    public OrientationHelper mOrientationHelper;
    public int mPosition;
    public int mCoordinate;
    public boolean mLayoutFromEnd;
    public boolean mValid;

    public void assignFromViewKeepVisible(View view, int i) {
        int totalSpaceChange = this.mOrientationHelper.getTotalSpaceChange();
        // With a non-negative total space change this is plain assignFromView.
        if (totalSpaceChange >= 0) {
            assignFromView(view, i);
            return;
        }
        this.mPosition = i;
        if (this.mLayoutFromEnd) {
            // The coordinate starts at the end after padding minus this slack. It is moved further
            // only if the slack is positive and the overflow is negative, never by more than the slack.
            int spaceAvailable = this.mOrientationHelper.getEndAfterPadding() - totalSpaceChange - this.mOrientationHelper.getDecoratedEnd(view);
            this.mCoordinate = this.mOrientationHelper.getEndAfterPadding() - spaceAvailable;
            if (spaceAvailable > 0) {
                int measuredSize = this.mOrientationHelper.getDecoratedMeasurement(view);
                int remaining = this.mCoordinate - measuredSize;
                int startBound = this.mOrientationHelper.getStartAfterPadding();
                int overflow = remaining - (startBound + Math.min(this.mOrientationHelper.getDecoratedStart(view) - startBound, 0));
                if (overflow < 0) {
                    this.mCoordinate += Math.min(spaceAvailable, -overflow);
                    return;
                }
                return;
            }
            return;
        }
        int viewStart = this.mOrientationHelper.getDecoratedStart(view);
        int spaceBefore = viewStart - this.mOrientationHelper.getStartAfterPadding();
        this.mCoordinate = viewStart;
        // Example: start after padding 0 and decorated start 100 give spaceBefore 100 and a
        // coordinate of 100. With measurement 200, end after padding 250, space change -50 and
        // decorated end 320, spaceAfter is -20 and overflow is 250+20-300 = -30, so it becomes 70.
        if (spaceBefore > 0) {
            int viewEnd = viewStart + this.mOrientationHelper.getDecoratedMeasurement(view);
            int spaceAfter = this.mOrientationHelper.getEndAfterPadding() - totalSpaceChange - this.mOrientationHelper.getDecoratedEnd(view);
            int overflow = this.mOrientationHelper.getEndAfterPadding() - Math.min(0, spaceAfter) - viewEnd;
            if (overflow < 0) {
                this.mCoordinate -= Math.min(spaceBefore, -overflow);
            }
        }
    }

    /**
     * A view qualifies only when its item is not removed and its layout position lies in [0, item count).
     */
    public boolean isValidAnchorView(View view, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return !layoutParams.isItemRemoved() && layoutParams.getViewLayoutPosition() >= 0 && layoutParams.getViewLayoutPosition() < state.getItemCount();
    }

    public void assignFromCoordinate() {
        // From-end anchors take the end after padding; all others the start after padding.
        this.mCoordinate = this.mLayoutFromEnd ? this.mOrientationHelper.getEndAfterPadding() : this.mOrientationHelper.getStartAfterPadding();
    }

    public AnchorInfo() {
        reset();
    }

    public void reset() {
        this.mPosition = -1;
        this.mCoordinate = Integer.MIN_VALUE;
        this.mLayoutFromEnd = false;
        this.mValid = false;
    }

    public void assignFromView(View view, int i) {
        int startOffset;
        if (this.mLayoutFromEnd) {
            // For from-end layouts the coordinate is the decorated end plus the total space change.
            startOffset = this.mOrientationHelper.getDecoratedEnd(view) + this.mOrientationHelper.getTotalSpaceChange();
        } else {
            startOffset = this.mOrientationHelper.getDecoratedStart(view);
        }
        this.mCoordinate = startOffset;
        this.mPosition = i;
    }

    @Override
    public String toString() {
        return "AnchorInfo{mPosition=" + this.mPosition + ", mCoordinate=" + this.mCoordinate + ", mLayoutFromEnd=" + this.mLayoutFromEnd + ", mValid=" + this.mValid + '}';
    }
}
