/*
 * Backs a menu list by reading the menu's visible or non-action list on every call and hiding one
 * slot by index arithmetic: getCount drops one, and getItem steps over the hidden slot.
 * updateSelectedIndex must run whenever the menu changes, and both the constructor and
 * notifyDataSetChanged call it; otherwise positions map to the wrong items.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

/**
 * Lists a menu's visible or non-action items while hiding the expanded item. selectedIndex is that
 * item's position in the listed items, or -1 when there is none.
 */
public class MenuAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public final int itemLayoutRes;

    public MenuBuilder mMenu;

    public boolean forceShowIcon;

    public int selectedIndex = -1;

    public final boolean useVisibleItems;

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater,
                       boolean useVisibleItems, int itemLayoutRes) {
        this.inflater = inflater;
        this.useVisibleItems = useVisibleItems;
        this.mMenu = menu;
        this.itemLayoutRes = itemLayoutRes;
        updateSelectedIndex();
    }

    public void updateSelectedIndex() {
        MenuItemImpl expandedItem = this.mMenu.getExpandedItem();
        if (expandedItem != null) {
            ArrayList visibleItems = this.useVisibleItems ? this.mMenu.getVisibleItems() : this.mMenu.getNonActionItems();
            int selected = visibleItems.size();
            for (int i = 0; i < selected; i++) {
                // The match is by identity, so an equal but distinct item object does not count.
                if ((MenuItemImpl) visibleItems.get(i) == expandedItem) {
                    this.selectedIndex = i;
                    return;
                }
            }
        }
        this.selectedIndex = -1;
    }

    public MenuBuilder getMenu() {
        return this.mMenu;
    }

    @Override
    public MenuItemImpl getItem(int position) {
        ArrayList items = this.useVisibleItems ? this.mMenu.getVisibleItems() : this.mMenu.getNonActionItems();
        int i = this.selectedIndex;
        // Positions at or after the hidden item shift up one: with selectedIndex 2, positions 0
        // and 1 map directly, and position 2 returns the item at 3.
        if (i >= 0 && position >= i) {
            position++;
        }
        return (MenuItemImpl) items.get(position);
    }

    public void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
    }

    @Override
    public int getCount() {
        ArrayList items = this.useVisibleItems ? this.mMenu.getVisibleItems() : this.mMenu.getNonActionItems();
        return this.selectedIndex < 0 ? items.size() : items.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        if (convertView == null) {
            res = this.inflater.inflate(this.itemLayoutRes, parent, false);
        }
        int groupId = getItem(position).getGroupId();
        int previousGroupId = groupId;
        // Each row is compared with the row above, so a divider shows only where the group id
        // changes; the first row compares with itself and never gets one.
        int previousPosition = position - 1;
        if (previousPosition >= 0) {
            previousGroupId = getItem(previousPosition).getGroupId();
        }
        ListMenuItemView itemView = (ListMenuItemView) res;
        itemView.setGroupDividerEnabled(this.mMenu.isGroupDividerEnabled() && groupId != previousGroupId);
        if (this.forceShowIcon) {
            itemView.setForceShowIcon(true);
        }
        ((MenuItemView) res).initialize(getItem(position), 0);
        return res;
    }

    @Override
    public void notifyDataSetChanged() {
        // The hidden index is recomputed before observers are told, so the count and items they
        // then read match the current menu.
        updateSelectedIndex();
        super.notifyDataSetChanged();
    }
}
