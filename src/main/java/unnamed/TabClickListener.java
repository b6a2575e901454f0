/*
 * Selects the clicked tab and updates the selected flag on each child of the container's c.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ScrollingTabContainerView;

public class TabClickListener implements View.OnClickListener {
    public final ScrollingTabContainerView tabContainer;

    public TabClickListener(ScrollingTabContainerView tabContainer) {
        this.tabContainer = tabContainer;
    }

    @Override
    public void onClick(View view) {
        ((TabView) view).getTab().select();
        int count = this.tabContainer.c.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.tabContainer.c.getChildAt(i);
            // Compared by identity, so only the clicked view stays selected and every other child
            // is deselected.
            child.setSelected(child == view);
        }
    }
}
