/*
 * Finishes hiding the action mode view and tears down the delegate's action mode state.
 */
package unnamed;

import android.view.View;

public class PopupHideListener extends AnimationListenerAdapter {
    public final ActionModeCallbackWrapper owner;

    public PopupHideListener(ActionModeCallbackWrapper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onHide(View view) {
        owner.delegate.actionModeView.setVisibility(View.GONE);
        if (owner.delegate.actionModePopup != null) {
            // If there is a popup it is dismissed; otherwise a View parent, if present, is asked
            // to apply insets again.
            owner.delegate.actionModePopup.dismiss();
        } else if (owner.delegate.actionModeView.getParent() instanceof View) {
            ViewHelper.requestApplyInsets((View) owner.delegate.actionModeView.getParent());
        }
        owner.delegate.actionModeView.removeAllViews();
        // The listener is detached before the reference is dropped, so this animation no longer
        // calls back here.
        owner.delegate.fadeAnimation.setListener(null);
        owner.delegate.fadeAnimation = null;
    }
}
