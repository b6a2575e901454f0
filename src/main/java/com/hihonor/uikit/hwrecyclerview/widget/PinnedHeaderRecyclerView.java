/*
 * Draws a single header over an alphabetical list. It shows the section title of the first visible
 * item and is pushed upward as the next section's first item reaches it. The header is a TextView
 * inflated lazily outside the view hierarchy, measured and laid out in onLayout, and drawn by hand
 * on top of the children in dispatchDraw. Titles come from the adapter only when the adapter
 * implements HwAlphaSectionIndexer. A grid layout manager or setPinnedHeaderHide(true) suppresses
 * the header entirely.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * pinned header recylcerview
 *
 */
public class PinnedHeaderRecyclerView extends HeaderRecyclerView {
    private static final String TAG = "PinnedHeaderListView";

    private HwAlphaSectionIndexer indexer;

    private TextView pinnedHeaderView;

    private boolean pinnedHeaderHidden = false;

    private int paddingLeft;

    private int contentWidth;

    /**
     * This field is public and writable, but setLayoutManager overwrites it each time it runs.
     */
    public boolean mIsGridLayout;

    public PinnedHeaderRecyclerView(Context context) {
        this(context, null, 0);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setNestedScrollingEnabled(true);
    }

    /**
     * Inflates only while the field is null and the header is shown. If the layout's root is not a
     * TextView, the field stays null, and later draw or layout calls retry the inflation.
     */
    private void ensurePinnedHeader(Context context) {
        if (pinnedHeaderView == null && !isPinnedHeaderHide()) {
            View pinnedHeader = LayoutInflater.from(context).inflate(R.layout.hwrecyclerview_alpha_section_header, null, false);
            if (pinnedHeader instanceof TextView) {
                pinnedHeaderView = (TextView) pinnedHeader;
                RecyclerView.LayoutParams layoutParams =
                        new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelOffset(R.dimen.alpha_header_view_height));
                pinnedHeaderView.setLayoutParams(layoutParams);
                pinnedHeaderView.setBackgroundColor(getResources().getColor(R.color.magic_color_bg));
            }
        }
    }

    public boolean isGridLayout() {
        return mIsGridLayout;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Children are drawn first so that the header paints over them.
        super.dispatchDraw(canvas);
        if (isPinnedHeaderHide()) {
            return;
        }
        if (pinnedHeaderView == null) {
            ensurePinnedHeader(getContext());
        }

        // GridLayoutManager is a LinearLayoutManager subclass, but a grid never gets here because
        // isPinnedHeaderHide has already returned true.
        if (pinnedHeaderView != null
                && indexer != null
                && getLayoutManager() != null
                && getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            String firstCharacter = indexer.getIndexer().getSectionTitle(firstVisibleItem);
            indexer.getIndexer().getSectionTitle(firstVisibleItem);
            pinnedHeaderView.setText(firstCharacter);
            // Only the item directly below the first visible one can collide with the header.
            View nextItemTitle = linearLayoutManager.findViewByPosition(firstVisibleItem + 1);
            if (nextItemTitle != null
                    && !TextUtils.equals(
                    firstCharacter, indexer.getIndexer().getSectionTitle(firstVisibleItem + 1))) {
                final int top = nextItemTitle.getTop();
                // This is the overlap between the header's bottom and the next section's top. With
                // a 48 px header and the next item's top at 30, the header shifts up 18 px; with
                // the top at 48 or lower, it stays in place.
                int translateHeight = Math.max(pinnedHeaderView.getHeight() - top, 0);
                canvas.save();
                canvas.translate(0, -translateHeight);
                pinnedHeaderView.draw(canvas);
                canvas.restore();
            } else {
                // When the item below is in the same section, or is not laid out, the header is
                // drawn at its layout position.
                pinnedHeaderView.draw(canvas);
            }
        }
    }

    /**
     * Grid mode hides the header whatever the flag says.
     */
    public boolean isPinnedHeaderHide() {
        if (isGridLayout()) {
            return true;
        } else {
            return pinnedHeaderHidden;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isPinnedHeaderHide()) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        paddingLeft = getPaddingLeft();
        // Width between the paddings, used as the exact header width.
        contentWidth = r - l - paddingLeft - getPaddingRight();
        if (pinnedHeaderView == null) {
            ensurePinnedHeader(getContext());
        }

        if (pinnedHeaderView != null) {
            int contentColumnSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);

            ViewGroup.LayoutParams pinnedHeaderLp = pinnedHeaderView.getLayoutParams();
            int contentRowSpec;
            // A positive fixed height from the layout params is enforced exactly. MATCH_PARENT,
            // WRAP_CONTENT or zero lets the text choose its own height.
            if (pinnedHeaderLp != null && pinnedHeaderLp.height > 0) {
                contentRowSpec = MeasureSpec.makeMeasureSpec(pinnedHeaderLp.height, MeasureSpec.EXACTLY);
            } else {
                contentRowSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            pinnedHeaderView.measure(contentColumnSpec, contentRowSpec);
            int headerHeight = pinnedHeaderView.getMeasuredHeight();
            // Laid out at the origin, so dispatchDraw paints it at the top of this view.
            pinnedHeaderView.layout(0, 0, contentWidth, headerHeight);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The indexer is the adapter when it implements HwAlphaSectionIndexer, else none. Without
        // an indexer no header is drawn.
        indexer = adapter instanceof HwAlphaSectionIndexer ? (HwAlphaSectionIndexer) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Recomputed on every call; passing null yields false.
        mIsGridLayout = layout instanceof GridLayoutManager;
    }

    public void setPinnedHeaderHide(boolean pinnedHeaderHide) {
        pinnedHeaderHidden = pinnedHeaderHide;
        // Hiding drops the view. Showing the header again inflates a fresh one, unless grid mode
        // still hides it.
        if (pinnedHeaderHide) {
            pinnedHeaderView = null;
        } else {
            ensurePinnedHeader(getContext());
        }
    }
}
