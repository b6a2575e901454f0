/*
 * Handles the message that hides the index overlay of an AlphaIndexScroller: the listener fades
 * the overlay, then the scroller is asked to redraw.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Fades the overlay view when the dismiss message arrives.
 */
class AlphaIndexDismissHandler extends Handler {
    public final AlphaIndexScroller scroller;

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so this must be
     * built on a thread that has one.
     */
    public AlphaIndexDismissHandler(AlphaIndexScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void handleMessage(Message message) {
        // Without a listener the message does nothing except reach the base handler.
        if (message.what == AlphaIndexScroller.MSG_DISMISS_OVERLAY
                && AlphaIndexScroller.getOnIndexedListener(scroller) != null) {
            AlphaIndexScroller.getOnIndexedListener(scroller).onFadeOverlayView();
            // The redraw is requested only after the listener has faded the overlay.
            AlphaIndexScroller.requestInvalidate(scroller);
        }
        super.handleMessage(message);
    }
}
