/*
 * Turns gesture-detector callbacks into item clicks and long presses on HwRecyclerView. A single
 * tap, or the up event of a double tap, is resolved to the child's adapter position and id. That
 * item goes first to the item click listener, unless a selection helper exists and the choice mode
 * is 2, and then to performItemClick. If neither consumes it, the superclass result is returned.
 * Each callback returns early on a null event or when touch is disabled. Pointer-device taps are
 * swallowed and flagged as handled while pointer clicks are disabled.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView.Adapter;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final HwRecyclerView recyclerView;

    TapGestureListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        if (event == null || HwRecyclerView.isTouchDisabled(recyclerView)) {
            return false;
        }

        // Only the up event of the double tap acts as a click; down and move events go to the
        // superclass.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onDoubleTapEvent(event);
        } else if (!HwRecyclerView.isPointerClickEnabled(recyclerView)
                && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            HwRecyclerView.setPointerClickHandled(recyclerView, true);
            return true;
        }

        // While a selection is active, taps are not turned into clicks here.
        if (HwRecyclerView.getSelectionHelper(recyclerView) == null
                || !HwRecyclerView.getSelectionHelper(recyclerView).isSelectionActive()) {
            final View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null) {
                final int position = recyclerView.getChildAdapterPosition(view);
                final Adapter adapter = recyclerView.getAdapter();

                if (adapter == null) {
                    return false;
                }

                // Rejects positions outside 0 to itemCount - 1, including the -1 NO_POSITION of a
                // view awaiting layout.
                if (position < 0 || position >= adapter.getItemCount()) {
                    return false;
                }

                final long id = adapter.getItemId(position);

                // A handled listener call ends the tap; otherwise it falls through to
                // performItemClick.
                if (HwRecyclerView.getSelectionHelper(recyclerView) == null || recyclerView.getChoiceMode() != 2) {
                    if (HwRecyclerView.getItemClickListener(recyclerView) != null) {
                        boolean handled = HwRecyclerView.getItemClickListener(recyclerView).onItemClick(view, position, id);
                        if (handled) {
                            return true;
                        }
                    }
                }

                if (recyclerView.performItemClick(view, position, id)) {
                    return true;
                }
            }
        }

        return super.onDoubleTapEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        if (ev == null || HwRecyclerView.isTouchDisabled(recyclerView)) {
            return false;
        }

        // A secondary-button press clears the pointer-click-handled flag.
        if (ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            HwRecyclerView.setPointerClickHandled(recyclerView, false);
        }

        return super.onDown(ev);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (event == null || HwRecyclerView.isTouchDisabled(recyclerView)) {
            return;
        }

        final View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // Secondary-button presses never trigger an item long press.
        if (child != null && event.getButtonState() != MotionEvent.BUTTON_SECONDARY) {
            final int position = recyclerView.getChildAdapterPosition(child);
            final long id = recyclerView.getChildItemId(child);
            // If performLongPress consumes the press, the touch mode becomes -1 and the pressed
            // state is cleared; otherwise it becomes 2.
            if (recyclerView.performLongPress(child, position, id, event.getX(), event.getY())) {
                HwRecyclerView.setTouchMode(recyclerView, -1);
                recyclerView.resetPressedState();
            } else {
                HwRecyclerView.setTouchMode(recyclerView, 2);
            }
        }

        super.onLongPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (event == null || HwRecyclerView.isTouchDisabled(recyclerView)) {
            return false;
        }

        if (!HwRecyclerView.isPointerClickEnabled(recyclerView)
                && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            HwRecyclerView.setPointerClickHandled(recyclerView, true);
            return true;
        }

        if (HwRecyclerView.getSelectionHelper(recyclerView) == null
                || !HwRecyclerView.getSelectionHelper(recyclerView).isSelectionActive()) {
            final View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child != null) {
                final int position = recyclerView.getChildAdapterPosition(child);
                final Adapter adapter = recyclerView.getAdapter();

                if (adapter == null) {
                    return false;
                }

                if (position < 0 || position >= adapter.getItemCount()) {
                    return false;
                }

                final long id = adapter.getItemId(position);
                if (HwRecyclerView.getSelectionHelper(recyclerView) == null || recyclerView.getChoiceMode() != 2) {
                    if (HwRecyclerView.getItemClickListener(recyclerView) != null
                            && HwRecyclerView.getItemClickListener(recyclerView).onItemClick(child, position, id)) {
                        // Unlike the double-tap path, a single tap handled by the listener also
                        // sets the item-click-handled flag.
                        HwRecyclerView.setItemClickHandled(recyclerView, true);
                        return true;
                    }
                }

                if (recyclerView.performItemClick(child, position, id)) {
                    return true;
                }
            }
        }

        return super.onSingleTapUp(event);
    }
}
