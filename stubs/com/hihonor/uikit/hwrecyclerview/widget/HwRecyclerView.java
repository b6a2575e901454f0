// Stand-in for the phone maker's com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView widget.
// Here it is a plain androidx RecyclerView that reports a click on an item view to its
// OnItemClickListener with the item's adapter position and id.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    /** Told of a click on an item; returns whether it handled the click. */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;

    private final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = getChildAdapterPosition(view);
            Adapter<?> adapter = getAdapter();
            if (itemClickListener != null && adapter != null && position != NO_POSITION
                    && position < adapter.getItemCount()) {
                itemClickListener.onItemClick(view, position, adapter.getItemId(position));
            }
        }
    };

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToChildren();
    }

    private void listenToChildren() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(childClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
