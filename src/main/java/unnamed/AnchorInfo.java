package unnamed;

import android.view.View;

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
        int totalSpaceChange = this.mOrientationHelper.p();
        // With a non-negative p() this is plain assignFromView.
        if (totalSpaceChange >= 0) {
            assignFromView(view, i);
            return;
        }
        this.mPosition = i;
        if (this.mLayoutFromEnd) {
            // The coordinate starts at i() minus this slack. It is moved further only if the slack
            // is positive and the computed overflow is negative, and never by more than the slack.
            int spaceAvailable = this.mOrientationHelper.i() - totalSpaceChange - this.mOrientationHelper.d(view);
            this.mCoordinate = this.mOrientationHelper.i() - spaceAvailable;
            if (spaceAvailable > 0) {
                int measuredSize = this.mOrientationHelper.e(view);
                int remaining = this.mCoordinate - measuredSize;
                int startBound = this.mOrientationHelper.n();
                int overflow = remaining - (startBound + Math.min(this.mOrientationHelper.g(view) - startBound, 0));
                if (overflow < 0) {
                    this.mCoordinate += Math.min(spaceAvailable, -overflow);
                    return;
                }
                return;
            }
            return;
        }
        int viewStart = this.mOrientationHelper.g(view);
        int spaceBefore = viewStart - this.mOrientationHelper.n();
        this.mCoordinate = viewStart;
        // Example: n()=0 and g(view)=100 give spaceBefore 100 and a coordinate of 100. With
        // e(view)=200, i()=250, p()=-50 and d(view)=320, spaceAfter is -20 and overflow is
        // 250+20-300 = -30, so the coordinate becomes 70.
        if (spaceBefore > 0) {
            int viewEnd = viewStart + this.mOrientationHelper.e(view);
            int spaceAfter = this.mOrientationHelper.i() - totalSpaceChange - this.mOrientationHelper.d(view);
            int overflow = this.mOrientationHelper.i() - Math.min(0, spaceAfter) - viewEnd;
            if (overflow < 0) {
                this.mCoordinate -= Math.min(spaceBefore, -overflow);
            }
        }
    }

    /**
     * A view qualifies only when its layout params' c() is false and a() lies in [0, item count).
     */
    public boolean isValidAnchorView(View view, RecyclerViewState state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return !layoutParams.c() && layoutParams.a() >= 0 && layoutParams.a() < state.getItemCount();
    }

    public void assignFromCoordinate() {
        // From-end anchors take i(); all others take n().
        this.mCoordinate = this.mLayoutFromEnd ? this.mOrientationHelper.i() : this.mOrientationHelper.n();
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
            // For from-end layouts the coordinate is d(view) plus p().
            startOffset = this.mOrientationHelper.d(view) + this.mOrientationHelper.p();
        } else {
            startOffset = this.mOrientationHelper.g(view);
        }
        this.mCoordinate = startOffset;
        this.mPosition = i;
    }

    @Override
    public String toString() {
        return "AnchorInfo{mPosition=" + this.mPosition + ", mCoordinate=" + this.mCoordinate + ", mLayoutFromEnd=" + this.mLayoutFromEnd + ", mValid=" + this.mValid + '}';
    }
}
