/*
 * Adapts a platform ActionProvider to the ActionProviderBase type by forwarding each callback to
 * the wrapped provider and returning its answer unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

public class ActionProviderWrapper extends ActionProviderBase {
    public final MenuOwner owner;
    public final ActionProvider actionProvider;

    public ActionProviderWrapper(MenuOwner owner, Context context, ActionProvider actionProvider) {
        super(context);
        this.owner = owner;
        this.actionProvider = actionProvider;
    }

    @Override
    public boolean hasSubMenu() {
        return actionProvider.hasSubMenu();
    }

    @Override
    public View onCreateActionView() {
        return actionProvider.onCreateActionView();
    }

    @Override
    public boolean onPerformDefaultAction() {
        return actionProvider.onPerformDefaultAction();
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The wrapped provider never sees the raw SubMenu; it gets the form returned by
        // owner.wrapSubMenu.
        actionProvider.onPrepareSubMenu(owner.wrapSubMenu(subMenu));
    }
}
