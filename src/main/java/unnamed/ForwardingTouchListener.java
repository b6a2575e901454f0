/*
 * Touch-forwarding listener that opens the owner's overflow popup when a forwarded drag starts and
 * hides it when forwarding stops.
 */
package unnamed;

import android.view.View;

public class ForwardingTouchListener extends TouchListenerBase {
    public final ViewOwner owner;
    public final PopupOwner popup;

    public ForwardingTouchListener(ViewOwner owner, View view, PopupOwner popup) {
        super(view);
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public ShowableMenu getPopup() {
        // Returns null while no overflow popup exists, so there is nothing to forward to.
        PopupHelper popupMenu = owner.popupOwner.overflowPopup;
        if (popupMenu == null) {
            return null;
        }
        return popupMenu.getPopup();
    }

    @Override
    public boolean onForwardingStopped() {
        PopupOwner popup = owner.popupOwner;
        // While an open is still pending, returns false and leaves the menu as it is instead of
        // hiding it.
        if (popup.pendingOpen != null) {
            return false;
        }
        popup.hideOverflowMenu();
        return true;
    }

    @Override
    public boolean onForwardingStarted() {
        owner.popupOwner.showOverflowMenu();
        return true;
    }
}
