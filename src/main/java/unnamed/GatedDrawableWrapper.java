/*
 * Drawable wrapper whose enabled flag gates drawing, hotspot updates, state changes and visibility
 * changes. While the flag is false these calls do nothing and the two boolean ones report false,
 * so the wrapped drawable keeps whatever state it last had.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class GatedDrawableWrapper extends DrawableWrapperBase {
    public boolean enabled = true;

    public GatedDrawableWrapper(Drawable drawable) {
        super(drawable);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.enabled) {
            super.draw(canvas);
        }
    }

    @Override
    public void setHotspot(float x, float y) {
        if (this.enabled) {
            super.setHotspot(x, y);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        if (this.enabled) {
            super.setHotspotBounds(left, top, right, bottom);
        }
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The short-circuit keeps the wrapped drawable's state untouched while disabled, and
        // callers then see false, meaning no change.
        return this.enabled && super.setState(stateSet);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return this.enabled && super.setVisible(visible, restart);
    }
}
