/*
 * Handles clicks in a multi-choice dialog list. It copies the list view's checked state into the
 * params' checkedItems and then notifies their multi-choice listener with the holder's dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController$RecycleListView;

public class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final DialogParams controller;
    public final AlertController$RecycleListView listView;
    public final DialogController holder;

    public ListItemClickListener(DialogParams controller, AlertController$RecycleListView listView, DialogController holder) {
        this.controller = controller;
        this.listView = listView;
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The array is updated before the listener runs, so the listener sees the new state.
        // position must lie within checkedItems, and multiChoiceClickListener must be set.
        if (this.controller.checkedItems != null) {
            this.controller.checkedItems[position] = this.listView.isItemChecked(position);
        }
        this.controller.multiChoiceClickListener.onClick(this.holder.dialog, position, this.listView.isItemChecked(position));
    }
}
