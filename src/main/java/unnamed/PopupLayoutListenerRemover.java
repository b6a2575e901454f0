/*
 * Removes a global layout listener from the dropdown's owner view when the popup is dismissed, so
 * the listener stops firing once the popup closes.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class PopupLayoutListenerRemover implements PopupWindow.OnDismissListener {
    public final DropdownPopup popup;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public PopupLayoutListenerRemover(DropdownPopup popup, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.popup = popup;
        this.layoutListener = listener;
    }

    @Override
    public void onDismiss() {
        // The observer is looked up when the popup is dismissed rather than being stored earlier.
        final ViewTreeObserver observer = popup.ownerView.getViewTreeObserver();
        if (observer != null) {
            observer.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
