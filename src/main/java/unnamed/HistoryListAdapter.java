/*
 * Binds a list of TransferFile objects to history_list_item rows. setData replaces the whole list
 * and redraws every row. Each bind copies one file's icon, name and transfer text into the row's
 * views, which RowHolder looks up once.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.wfdft.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of both history screens: the row's icon, its name and its status line.
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.RowHolder> {
    private final Context context;
    /**
     * A raw list whose elements must all be TransferFile, since onBindViewHolder casts them; it is
     * never null.
     */
    private List list = new ArrayList();

    public HistoryListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List data) {
        // The given list is kept rather than copied, so changing it later alters the rows without
        // a notification.
        list = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        TransferFile file = (TransferFile) list.get(position);
        // Icon id 0 means no icon. The drawable is cleared so that a recycled row does not keep
        // the previous file's icon.
        if (file.getIconId() != 0) {
            holder.icon.setImageResource(file.getIconId());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(file.getFileName());
        holder.info.setText(file.getTransferInfo());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The views of one row.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView info;

        RowHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.history_item_icon);
            title = view.findViewById(R.id.history_item_title);
            info = view.findViewById(R.id.history_item_info);
        }
    }
}
