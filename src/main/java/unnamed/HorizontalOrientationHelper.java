/*
 * Maps the layout manager's axis-neutral start, end and size queries onto the horizontal axis.
 * Start is the left edge, end is the right edge, measurements are widths, and the other axis is
 * height. Child positions include decorations and margins, while container limits come from the
 * layout manager's width and horizontal padding.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HorizontalOrientationHelper extends OrientationHelper {

    public HorizontalOrientationHelper(LayoutManager layoutManager) {
        super(layoutManager, null);
    }

    @Override
    public int getDecoratedEnd(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The end extends outward past the right margin, so decorated right 300 with rightMargin 8
        // gives 308.
        return this.layoutManager.getDecoratedRight(view) + layoutParams.rightMargin;
    }

    @Override
    public int getDecoratedMeasurement(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Width plus both horizontal margins: a 100-wide view with margins 8 and 4 measures 112.
        return this.layoutManager.getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
    }

    @Override
    public int getDecoratedMeasurementInOther(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        return this.layoutManager.getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public int getDecoratedStart(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The start extends outward past the left margin: decorated left 20 with leftMargin 8
        // gives 12.
        return this.layoutManager.getDecoratedLeft(view) - layoutParams.leftMargin;
    }

    @Override
    public int getEnd() {
        return this.layoutManager.getWidth();
    }

    @Override
    public int getEndAfterPadding() {
        return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
    }

    @Override
    public int getEndPadding() {
        return this.layoutManager.getPaddingRight();
    }

    @Override
    public int getMode() {
        return this.layoutManager.getWidthMode();
    }

    @Override
    public int getModeInOther() {
        return this.layoutManager.getHeightMode();
    }

    @Override
    public int getStartAfterPadding() {
        return this.layoutManager.getPaddingLeft();
    }

    @Override
    public int getTotalSpace() {
        // Width minus both horizontal paddings: width 1080 with paddings 16 and 24 leaves 1040.
        return (this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft()) - this.layoutManager.getPaddingRight();
    }

    @Override
    public int getTransformedEndWithDecoration(View view) {
        // tmpRect is shared scratch space, so its edge must be read before another transformed
        // query overwrites it; the true argument asks for decorations to be included.
        this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
        return this.tmpRect.right;
    }

    @Override
    public int getTransformedStartWithDecoration(View view) {
        this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
        return this.tmpRect.left;
    }

    @Override
    public void offsetChildren(int amount) {
        this.layoutManager.offsetChildrenHorizontal(amount);
    }
}
