package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import com.hihonor.uikit.hwrecyclerview.R;

public class HwAlphaIndexerRecyclerView extends PinnedHeaderRecyclerView {
    /**
     * digit label
     */
    public static final String DIGIT_LABEL = "#";

    private static final String TAG = "HwAlphaIndexerRecyclerView";

    private static final int ALIGN_START = 0;

    private static final int ALIGN_END = 1;

    private static final int ALIGN_CENTER = 2;

    private static final int ALIGN_TOP = 3;

    private static final int ALIGN_BOTTOM = 4;

    private final Context context;

    private AlphaIndexScroller alphaScroller;

    private AlphaIndexScroller.OnIndexedListener indexedListener;

    private boolean fastScrollEnabled = true;

    private int[] overlayColor = new int[3];

    private int[] scrollerTextColors = new int[4];

    private int alphaScrollerInactiveTextColor;

    private int alphaScrollerActiveTextColor;

    private int alphaScrollerSelectedTextColor;

    private int slidingTextBgColor;

    private boolean includeStar = false;

    private boolean alphaGapMark = true;

    private int overlaySectionTextColor;

    private int overlaySectionBgColor;

    private int overlayBodyBgColor;

    private int overlayTopGradientRes;

    private int overlayBottomGradientRes;

    private static final int STATE_IDLE = 0;

    private static final int STATE_SLIDING = 1;

    private static final int STATE_FADING = 2;

    private static final int STATE_SELECTED = 3;

    public HwAlphaIndexerRecyclerView(Context context) {
        this(context, null);
    }

    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRecyclerViewStyle);
    }

    /**
     * Attributes must be read before the scroller is built, because initAlphaScroller hands it the
     * scrollerTextColors array filled here.
     */
    public HwAlphaIndexerRecyclerView(Context ctx, AttributeSet attributeSet, int defStyle) {
        super(ctx, attributeSet, defStyle);
        context = ctx;

        readAttributes(ctx, attributeSet, defStyle);

        initAlphaScroller(fastScrollEnabled);
    }

    private void readAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.HwAlphaIndexerRecyclerView, defStyle, 0);

        // Each color falls back to the theme color resolved through ContextCompat when the
        // attribute is absent from XML and style.
        overlaySectionTextColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionTextColor,
                ContextCompat.getColor(getContext(),
                        R.color.magic_text_primary_inverse));
        overlaySectionBgColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionBgColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_overlay_section_bg_default));
        overlayBodyBgColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBgColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_overlay_body_bg_default));
        overlayTopGradientRes = typedArray.getResourceId(
                R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyTopGradient,
                R.drawable.family_body_gradient_top_default);
        overlayBottomGradientRes = typedArray.getResourceId(
                R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBottomGradient,
                R.drawable.family_body_gradient_bottom_default);
        // The order is fixed: 0 is the section text, 1 the section background and 2 the body
        // background. Readers of getOverlayColor depend on these slots.
        overlayColor[0] = overlaySectionTextColor;
        overlayColor[1] = overlaySectionBgColor;
        overlayColor[2] = overlayBodyBgColor;

        // Read alpha scroller related colors
        alphaScrollerInactiveTextColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerInactiveTextColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_scroller_inactive_text));
        alphaScrollerActiveTextColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerActiveTextColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_scroller_active_text));
        alphaScrollerSelectedTextColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerSelectedTextColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_scroller_selected_text));
        slidingTextBgColor = typedArray.getColor(
                R.styleable.HwAlphaIndexerRecyclerView_hnScrollerSlidingTextBgColor,
                ContextCompat.getColor(getContext(),
                        R.color.alpha_scroller_sliding_text_background));
        // The order is fixed: inactive text, active text, selected text, then the sliding text
        // background. This is the array handed to setScrollerTextColor.
        scrollerTextColors[0] = alphaScrollerInactiveTextColor;
        scrollerTextColors[1] = alphaScrollerActiveTextColor;
        scrollerTextColors[2] = alphaScrollerSelectedTextColor;
        scrollerTextColors[3] = slidingTextBgColor;
        typedArray.recycle();
    }

    /**
     * With enable true this creates the scroller once and reapplies the stored listener. With
     * enable false it removes the scroller decoration and drops it. A later enable then builds a
     * fresh one that gets the listener kept in indexedListener.
     */
    private void initAlphaScroller(boolean enable) {
        if (enable) {
            if (alphaScroller == null) {
                // A newly created scroller only receives the text colors here. The includeStar and
                // gap settings are pushed only on a later enabling call, once a scroller already
                // exists.
                alphaScroller = new AlphaIndexScroller(getContext(), this);
                alphaScroller.setScrollerTextColor(scrollerTextColors);
            } else {
                // The values from setIncludeStar and setAlphaGapMark are applied here, for example
                // when setFastScrollEnabled(true) is called again.
                alphaScroller.setIncludeStar(includeStar);
                alphaScroller.useDefaultGap(alphaGapMark);
                alphaScroller.initDynamicProp(getContext());
            }
            alphaScroller.setOnIndexedListener(indexedListener);
        } else {
            removeItemDecoration(alphaScroller);
            alphaScroller = null;
        }
    }

    /**
     * scroll to specify Section
     *
     * @param selectedSection selectedSection
     */
    public void scrollToSection(int selectedSection) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setSelectionByPosition(selectedSection);
    }

    /**
     * Trigger to cancel the dismiss of the alphScroller Header.
     */
    public void cancelDismissOverlay() {
        // This does nothing while fast scroll is disabled, even if a scroller is still referenced.
        if (!fastScrollEnabled) {
            return;
        }

        if (alphaScroller != null) {
            alphaScroller.cancelDismissOverlay();
        }
    }

    /**
     * If the scroller claims the event, the list never sees it. The parent is also told not to
     * intercept, so an enclosing scrolling container cannot take over a drag on the index bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handle the fast scroller events
        if ((alphaScroller != null) && alphaScroller.onInterceptTouchEvent(event)) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Get alphaScroller.
     *
     * @return alphaScroller
     */
    public AlphaIndexScroller getAlphaScroller() {
        return alphaScroller;
    }

    /**
     * Get overlay's bottom gradient.
     *
     * @return bottomGradient
     */
    public int getOverlayBottomGradientRes() {
        return overlayBottomGradientRes;
    }

    /**
     * Get overlay's color
     *
     * @return overlayColor
     */
    public int[] getOverlayColor() {
        // This returns the internal array itself, so writes by the caller change the stored
        // overlay colors.
        return overlayColor;
    }

    /**
     * Get overlay's top gradient.
     *
     * @return topGradient
     */
    public int getOverlayTopGradientRes() {
        return overlayTopGradientRes;
    }

    /**
     * Get overlay's top margin.
     *
     * @return topMargin
     */
    public int getOverlayTopMargin() {
        // With no scroller, the top margin is reported as 0.
        if (alphaScroller == null) {
            return 0;
        }
        return alphaScroller.getOverlayTopMargin();
    }

    /**
     * Is alphaScroller drawn in reduced form.
     *
     * @return state
     */
    public boolean isAlphaScrollerReduce() {
        if (alphaScroller == null) {
            return false;
        }
        return alphaScroller.isAlphaScrollerReduce();
    }

    /**
     * The point is in the range of AlphaScroller
     *
     * @param x the point's x
     * @param y the point's y
     * @return result
     */
    public boolean isPointInsideAlphaScroller(float x, float y) {
        if (alphaScroller == null) {
            return false;
        }
        return alphaScroller.isInsideTouchArea(x, y);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Posts the dismissal of the alpha scroller overlay.
     */
    public void postDismissOverlay() {
        if (!fastScrollEnabled) {
            return;
        }

        if (alphaScroller != null) {
            alphaScroller.postDismissOverlay();
        }
    }

    /**
     * Refreshes the pending dismissal of the alpha scroller overlay.
     */
    public void refreshDismissOverlay() {
        if (!fastScrollEnabled) {
            return;
        }

        if (alphaScroller != null) {
            alphaScroller.refreshDismissOverlay();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // An adapter that also implements OnIndexedListener is wired to the scroller before the
        // base class receives it.
        if (adapter instanceof AlphaIndexScroller.OnIndexedListener) {
            AlphaIndexScroller.OnIndexedListener onIndexedListener =
                    (AlphaIndexScroller.OnIndexedListener) adapter;
            setOverLayIndexerListener(onIndexedListener);
        }
        super.setAdapter(adapter);
    }

    /**
     * Sets whether the alpha scroller uses its default gap.
     *
     * @param mark mark
     */
    public void setAlphaGapMark(boolean mark) {
        // This only stores the flag. It reaches the scroller on the next enabling call to
        // initAlphaScroller.
        alphaGapMark = mark;
    }

    /**
     * true: allow to fast slide false: not allow to fast slide
     *
     * @param scrollEnabled scrollEnabled
     */
    public void setFastScrollEnabled(boolean scrollEnabled) {
        fastScrollEnabled = scrollEnabled;
        initAlphaScroller(fastScrollEnabled);
    }

    /**
     * Sets whether the alpha scroller includes the star index.
     *
     * @param includeStar includeStar
     */
    public void setIncludeStar(boolean includeStar) {
        // This only stores the flag. It reaches the scroller on the next enabling call to
        // initAlphaScroller.
        this.includeStar = includeStar;
    }

    /**
     * Sets the index listener on the alpha scroller, if one exists.
     *
     * @param listener listener
     */
    public void setOverLayIndexerListener(AlphaIndexScroller.OnIndexedListener listener) {
        // The listener is stored only while a scroller exists. A listener set while fast scroll is
        // disabled is not kept, so it is not restored on re-enable.
        if (alphaScroller != null) {
            alphaScroller.setOnIndexedListener(listener);
            indexedListener = listener;
        }
    }

    /**
     * Set the overlay's end margin.
     *
     * @param margin margin
     */
    public void setOverlayEndMargin(int margin) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setOverlayEndMargin(margin);
    }

    /**
     * Set the overlay's top margin.
     *
     * @param margin margin
     */
    public void setOverlayTopMargin(int margin) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setOverlayTopMargin(margin);
    }

    /**
     * Set the text color of alphScroller when alphScroller get selected.
     *
     * @param color color
     */
    public void setSelectedTextColor(int color) {
        if (alphaScroller != null) {
            alphaScroller.setSelectedTextColor(color);
        }
    }

    /**
     * Set alignment mode for AlphaScroller.
     *
     * @param isTop align of AlphaScroller
     */
    public void setTopAlign(boolean isTop) {
        if (alphaScroller == null) {
            return;
        }
        alphaScroller.setTopAlign(isTop);
    }

    /**
     * update the alphaIndexScroller data when the data in RecyclerView
     * changed.
     */
    public void updateAlphaScroller() {
        if (!fastScrollEnabled) {
            return;
        }
        if (alphaScroller != null) {
            // Section positions are recomputed first, so the draw properties set next reflect the
            // changed data.
            alphaScroller.initSectionPosition();
            alphaScroller.initOnDrawProp(this);
        }
    }
}
