/*
 * Animates the collapse of one list item. prepare snapshots the item view into a bitmap drawable
 * and finds its parent's overlay. Repeated updateHeight calls then shrink the view's layout
 * height, while the snapshot drawn in the overlay is clipped and shifted to follow it. setProgress
 * fades the snapshot and the view. At height 0 the view holder is marked non-recyclable, and
 * restoreView later puts back the alpha, original height and recyclability of an active item.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

class ItemCollapseAnimator {
    public final HwRecyclerView recyclerView;
    public Adapter adapter;
    public int position;

    public View view;
    public ItemBitmapDrawable drawable;
    public ViewGroupOverlay overlay;

    // for viewHolder recycle
    public boolean wasRecyclable;

    /**
     * True only after prepare gets a non-null item; restoreView does nothing while it is false.
     */
    public boolean active = false;
    public boolean finished = false;
    public Object item;

    public int originalHeight = 0;
    public int scrollOffset = 0;
    public int anchorOffset = 0;
    public float alpha = 1f;
    public int height = 0;
    public int lastTop = 0;
    /**
     * While the snapshot is in the overlay, the real view stays at alpha 0.
     */
    public boolean overlayAdded = false;

    public ItemCollapseAnimator(HwRecyclerView recyclerView, Adapter adapter,
                         LayoutManager layoutManager, int position) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.position = position;
        if (layoutManager != null) {
            // Stays null when the position has no laid-out view; updateHeight, setProgress and
            // prepare then skip their view work.
            this.view = layoutManager.findViewByPosition(position);
        }
    }

    int updateHeight(int height, int itemOffset) {
        int lastHeight = this.height;
        this.height = height;

        if (view == null) {
            return 0;
        }

        int top = view.getTop();
        if (overlay != null && drawable != null) {
            if (this.height > 0) {
                // The first positive height adds the snapshot and hides the view, so only the
                // snapshot is seen.
                if (!overlayAdded) {
                    overlay.add(drawable);
                    overlayAdded = true;
                    view.setAlpha(0);
                }

                // If the view moved up since the last call, the clip top is lifted by itemOffset.
                // If it moved down, the clip top is pushed by the height lost: top 100, lastHeight
                // 80 and height 60 give 120.
                if (lastTop > top) {
                    ItemBitmapDrawable.setClipPositionOf(drawable, view.getLeft(), top - itemOffset);
                } else if (lastTop < top) {
                    ItemBitmapDrawable.setClipPositionOf(drawable, view.getLeft(),
                            top + lastHeight - this.height);
                } else {
                    ItemBitmapDrawable.setClipPositionOf(drawable, view.getLeft(), top);
                }

                // Shifts the bitmap by the height removed so far, e.g. originalHeight 80 and
                // height 60 give -20.
                ItemBitmapDrawable.setOffsetOf(drawable, 0, this.height - originalHeight);
                // The returned offset grows by this step's shrink, e.g. 80 to 60 adds 20.
                itemOffset += lastHeight - this.height;
            } else if (this.height == 0 && overlayAdded) {
                // At zero height the snapshot is dropped, and the whole last height is added to
                // the offset.
                overlay.remove(drawable);
                drawable = null;
                itemOffset += lastHeight;
            } else {
                Log.e("HwRecyclerView", "invalid height");
            }
        }

        // Pins the holder while fully collapsed, keeping its former flag for restoreView.
        if (this.height == 0) {
            ViewHolder holder = recyclerView.getChildViewHolder(view);
            wasRecyclable = holder.isRecyclable();
            holder.setIsRecyclable(false);
        }

        lastTop = top;
        // Writing the layout height and requesting layout is what actually shrinks the row.
        view.getLayoutParams().height = this.height;
        view.requestLayout();

        return itemOffset;
    }

    /**
     * Create a bitmap drawable for animation
     *
     * @param view target view
     * @return created drawable
     */
    private ItemBitmapDrawable createDragDrawable(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        // An unmeasured view falls back to its layout params.
        if (width <= 0) {
            width = view.getLayoutParams().width;
        }
        if (height <= 0) {
            height = view.getLayoutParams().height;
        }

        // MATCH_PARENT and WRAP_CONTENT are negative, so unresolved sizes also return null here.
        if (width <= 0 || height <= 0) {
            Log.w("HwRecyclerView", "getAnimDrawable: width or height is invalid.");
            return null;
        }

        // Renders the view's current look into the bitmap that the overlay shows.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        ItemBitmapDrawable itemBitmapDrawable = new ItemBitmapDrawable(recyclerView,
                view.getResources(), bitmap, 0, null);
        itemBitmapDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ItemBitmapDrawable.setClipPositionOf(itemBitmapDrawable, view.getLeft(), view.getTop());
        return itemBitmapDrawable;
    }

    private ViewGroupOverlay findParentOverlay(View view) {
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            Log.e("HwRecyclerView", "getParentViewOverlay: viewParent is null");
            return null;
        } else if (!(viewParent instanceof ViewGroup)) {
            Log.e("HwRecyclerView", "getParentViewOverlay: viewParent is not instance of ViewGroup");
            return null;
        }
        return ((ViewGroup) viewParent).getOverlay();
    }

    void restoreView() {
        if (!active) {
            return;
        }

        if (overlayAdded && overlay != null && drawable != null) {
            overlay.remove(drawable);
        }
        if (view != null) {
            view.setAlpha(1f);
            view.getLayoutParams().height = originalHeight;
            view.requestLayout();

            // Recyclability is restored only when height reached 0, the case in which updateHeight
            // changed it.
            if (height == 0) {
                ViewHolder holder = recyclerView.getChildViewHolder(view);
                holder.setIsRecyclable(wasRecyclable);
            }
        }

        finished = true;
    }

    void setProgress(float progress) {
        alpha = progress;
        // A fully collapsed item stays invisible whatever the progress.
        if (height == 0) {
            alpha = 0;
        }

        if (drawable != null) {
            // E.g. progress 0.5 gives drawable alpha 127.
            drawable.setAlpha((int) (255 * alpha));
        }
        if (view != null) {
            // While the snapshot is shown, the view stays hidden so it is not drawn twice.
            view.setAlpha(overlayAdded ? 0 : alpha);
        }
    }

    void prepare(Object item, boolean start) {
        this.item = item;
        active = item != null;

        // The snapshot and overlay are taken only when start is true and a view exists.
        if (view != null && start) {
            drawable = createDragDrawable(view);

            overlay = findParentOverlay(view);
            lastTop = view.getTop();
        }
    }
}
