/*
 * Task that calls the list popup window's r method when it runs.
 */
package unnamed;

import androidx.appcompat.widget.ListPopupWindow;

public class PopupWindowRunnable implements Runnable {
    public final ListPopupWindow popupWindow;

    public PopupWindowRunnable(ListPopupWindow listPopupWindow) {
        this.popupWindow = listPopupWindow;
    }

    @Override
    public void run() {
        this.popupWindow.r();
    }
}
