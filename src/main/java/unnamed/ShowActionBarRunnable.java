/*
 * Calls the layout's s(), then animates its d to translationY 0 with x as the listener, and keeps
 * the returned animator in w.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public class ShowActionBarRunnable implements Runnable {

    public final ActionBarOverlayLayout layout;

    public ShowActionBarRunnable(ActionBarOverlayLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.s();
        layout.w = layout.d.animate()
                .translationY(0)
                .setListener(layout.x);
    }
}
