/*
 * Adds to ViewLayoutBase a nested-scroll callback taking a type and a consumed array.
 */
package unnamed;

import android.view.View;

public interface ViewLayoutCallback extends ViewLayoutBase {
    void onNestedScroll(View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
            int[] consumed);
}
