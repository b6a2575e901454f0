/*
 * Draws an alphabet index strip along one side of a RecyclerView as an item decoration and turns
 * touches on the strip into scrolls to the matching adapter section. The entry list comes from
 * HwAlphaIndexResourceManager alphabets, shortened with bullet entries when the view is too short,
 * with "#" added at one end. populateIndexerArray then maps each entry to a section of the wrapped
 * adapter's SectionIndexer. onDrawOver reads the layout manager, adapter and sections on the first
 * draw, then paints either a frame-by-frame reveal animation or the static strip with the current
 * section highlighted. onInterceptTouchEvent sends gesture events to handleTouch, which picks an
 * entry from the Y coordinate, scrolls, updates mAlphaIndexCombine and notifies the
 * OnIndexedListener.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

import com.hihonor.uikit.hwalphaindexerlistview.widget.HwAlphaIndexResourceManager;
import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hwrecyclerview.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AlphaIndexScroller extends ItemDecoration
{
    /**
     * Added by buildIndexer as the first entry, or the last when isPoundAtEnd is set.
     */
    private static final String INDEXER_POUND = "#";

    private static final String TAG = "AlphaIndexScroller";

    /**
     * What mHandler is sent after a touch ends; a new down or move removes it before it fires.
     */
    static final int MSG_DISMISS_OVERLAY = 1;

    /**
     * Delay in milliseconds before the dismiss message is delivered.
     */
    private static final int OVERLAY_DISMISS_DELAY_MILLIS = 3000;

    /**
     * Hidden and showing states only choose the text colours in drawLetters; showing is set on
     * touch down and cleared on touch up.
     */
    private static final int STATE_HIDDEN = 0;

    private static final int STATE_SHOWING = 1;

    private static final int ANIMATION_MAX_FRAMES = 200;

    private static final long ANIMATION_DURATION = 1000L;

    private static final int INVALID_INDEX = -1;

    private static final float MIN_VALUE = 1e-06F;

    private static final int ALIGN_CENTER = 2;

    private static final int NO_POSITION = -1;

    private static final int MAX_INDEX_COUNT = 8;

    private static final int VELOCITY_UNITS = 1000;

    private static final int TRANSFORM_TYPE_DIRECTION_DOWN = 0;

    private static final int TRANSFORM_TYPE_DIRECTION_UP = 1;

    private static final int ANIMATE_TEXT = 2;

    private static final int DETECTED_OVERLAP_TEXT = 3;

    private static final int VIBRATOR_DOWN = 4;

    private static final String STAR_CHARACTER = "\u2606";

    private static final String BULLET_CHARACTER = "\u2022";

    private static final String CUSTOMIZATION_CHARACTER = "\u5283";

    /**
     * Code point of the full-width Latin capital A; equalsChar subtracts it to map a full-width
     * letter onto its ASCII letter.
     */
    private static final int FULL_WIDTH_LETTER_A = 65313;

    private static final int FULL_WIDTH_UPPER_BOUND = 65538;

    private static final int FULL_ALPHABET_ADDED_POSITION = 15;

    private static final String DEFAULT_INDEXER_KEY = " ";

    private static final String FIRST_NON_GROUPED_LETTER = "#";

    private static final String FIRST_ALPHABET_IN_INDEXER_LIST = "A";

    private static final String CHAR_STAR = "\u2606";

    private static final int FONT_SIZE_DEGREE = 10;

    private static final int ALPHA_INDEXER_INSTANCES = -1;

    /**
     * Entry-count buckets returned by getIndexerCount; only the full count keeps the unshortened
     * portrait alphabet.
     */
    private static final int ALPHA_INDEXER_TEXTSIZE_FULL_COUNT = 28;

    private static final int ALPHA_INDEXER_TEXTSIZE_MIDDLE_COUNT = 18;

    private static final int ALPHA_INDEXER_TEXTSIZE_SMALL_COUNT = 14;

    private static final int ALPHA_INDEXER_TEXTSIZE_MUCH_SMALL_COUNT = 10;

    private static final int ALPHA_INDEXER_TEXTSIZE_TINY_COUNT = 6;

    private static final int ALPHA_INDEXER_TEXT_SIZE_MINI_COUNT = 2;

    private static final int ALPHA_INDEXER_FIRST_NOT_INDEXABLE_ITEMS = 3;

    private int mTouchSlop;

    private Paint mPaint;

    private String mAlphaIndexCombine;

    /**
     * Last letter that triggered a vibration, so sliding within one letter vibrates only once.
     */
    private String mLastVibratedAlpha;

    /**
     * Vertical space between entries, derived in updateDrawParams from the strip height left over
     * after the text.
     */
    private float mItemGap;

    private int mSelectedBgSize;

    private int mSelectedBgRadius;

    /**
     * Set when the frame counter has reached the entry count, so drawTextWithAnimation stops
     * scheduling redraws.
     */
    private boolean mIsLastAnimationFrame;

    /**
     * Reveal direction: from the top when switching to the display alphabet, from the bottom for
     * the grouped one.
     */
    private boolean mAnimateFromTop;

    private int mTextCenterX;

    /**
     * Non-zero while a reveal animation is pending; isNeedAnimation tests it and the last animated
     * frame resets it to 0.
     */
    private long mAnimationStartTime;

    private OnIndexedListener mOnIndexedListener;

    private Context mContext;

    /**
     * True when populateIndexerArray received no sections; handleTouch then ignores the gesture.
     */
    private boolean mSectionsEmpty;

    /**
     * Pixels the text baseline is raised above the bottom of its slot.
     */
    private int mPixelShift;

    private int mActiveTextColor;

    private int mInactiveTextColor;

    private int mSelectedTextColor;

    private int mInvalidTextColor;

    private int mSlidingBgColor;

    private Typeface mMediumTypeface;

    private Typeface mRegularTypeface;

    /**
     * Entries built by buildIndexer; mAlphabetUsed points at this same list unless the grouped
     * alphabet is active.
     */
    private ArrayList mDisplayAlphabet;

    /**
     * Reference ordering of all letters; bullet matching compares positions in this list.
     */
    private ArrayList mFullAlphabet;

    private List mGroupedAlphabet;

    private boolean mIncludeStar;

    private boolean mVibrateEnabled;

    private boolean mIsRtl;

    /**
     * Refreshed by updateAlphabetState from an identity comparison of mAlphabetUsed with
     * mDisplayAlphabet.
     */
    private boolean mIsUsingDisplayAlphabet;

    private int mBottomGap;

    /**
     * The list actually drawn and hit-tested; every index-based array and lookup here is relative
     * to it.
     */
    private List mAlphabetUsed;

    private int mState;

    private int mScrollerWidth;

    private int mIndexerHeight;

    private int mMaxHeight;

    private SectionIndexer mSectionIndexer;

    /**
     * Section index for each entry of mAlphabetUsed, filled by populateIndexerArray and read by
     * scrollToIndex.
     */
    private int[] mSectionPosition;

    private List mSectionLetters;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private HeaderRecyclerView.HeaderRecyclerAdapter mAdapter;

    /**
     * Entry under the finger, recomputed from the Y coordinate on every handled touch.
     */
    private int mCurrentIndex = 0;

    /**
     * Only when true do loadIndexer, updateAlphabet and updateAlphabetState switch between display
     * and grouped alphabets.
     */
    private boolean mCanSwitchAlphabet = false;

    private int mTopGap = 0;

    private int mOverlayTopMargin = 0;

    private int mOverlayEndMargin = 0;

    private int mMinGap = 0;

    private boolean mUseDefaultGap = true;

    private boolean mTopAlign = false;

    private int mHalfWidth = 0;

    /**
     * -1 means no gesture in progress; isInside then reports false for both layout directions.
     */
    private float mTouchDownX = -1.0F;

    private float mTouchDownY = -1.0F;

    private float mTextSize = 0.0F;

    private int mAnimationFrame = 0;

    private int mLastAction = -1;

    private MotionEvent mLastEvent = null;

    /**
     * Zero until the first onDrawOver, which uses that to trigger lazy initialisation.
     */
    private int mViewWidth = 0;

    private int mViewHeight = 0;

    private Collator mCollator = Collator.getInstance();

    /**
     * Set to primary strength in init, so section comparisons ignore case and accents.
     */
    private Collator mPrimaryCollator = Collator.getInstance();

    private Handler mHandler = new AlphaIndexDismissHandler(this);

    private final OnScrollListener mOnScrollListener = new AlphaIndexScrollListener(this);

    public AlphaIndexScroller(Context context, RecyclerView view) {
        // Attaching first matters: init reaches getIndexerCount, which needs mRecyclerView to
        // measure the view.
        attachToRecyclerView(view);
        init(context);
    }

    /**
     * Number of sections covered by a bullet entry starting at the given section.
     */
    private int getBulletSpan(int index, int sectionIndex, List sections) {
        // Counts the sections that lie before the next entry in full-alphabet order. Example:
        // entries A, bullet, E and sections A, B, C, E with the bullet at sectionIndex 1 (B): C
        // comes before E so span becomes 2, then E is not before E, so 2 is returned and E starts
        // at section 3.
        int span = 1;
        if (mFullAlphabet != null && mAlphabetUsed != null && BULLET_CHARACTER.equals(mAlphabetUsed.get(index))
                && sectionIndex <= sections.size() - 1) {
            while (true) {
                if (sectionIndex + span >= sections.size() || index < 0) {
                    return span;
                }
                int next = index + 1;
                // A next entry missing from the full alphabet yields -1, which also ends the span.
                if (next >= mAlphabetUsed.size() || mFullAlphabet.indexOf(mAlphabetUsed.get(next))
                        <= mFullAlphabet.indexOf(sections.get(sectionIndex + span).toString())) {
                    break;
                }
                span++;
            }
            return span;
        }
        return span;
    }

    public static OnIndexedListener getOnIndexedListener(AlphaIndexScroller scroller) {
        return scroller.mOnIndexedListener;
    }

    private ArrayList toAlphabetList(String[] alphabets)
    {
        // Drops null entries and the literal string "null"; the star is removed (first occurrence)
        // unless mIncludeStar is set.
        ArrayList list = new ArrayList<>();
        if (alphabets == null)
        {
            return list;
        }
        for (String alphabet : alphabets)
        {
            if (alphabet != null && !"null".equals(alphabet))
            {
                list.add(alphabet);
            }
        }
        if (!mIncludeStar)
        {
            list.remove(STAR_CHARACTER);
        }
        return list;
    }

    private List replaceGroupedWithBullet(List list)
    {
        List result = new ArrayList<>();
        for (String alphabet : (List<String>) list)
        {
            // An entry holding several space-separated letters, e.g. "B C D", collapses to a
            // single bullet.
            if (alphabet.split(" ").length > 1) {
                alphabet = BULLET_CHARACTER;
            }
            result.add(alphabet);
        }
        return result;
    }

    private void updateSectionFromFirstVisible() {
        LinearLayoutManager layoutManager = mLayoutManager;
        if (layoutManager != null && mAdapter != null) {
            // Subtracts the header count to get the wrapped adapter's position, clamped at 0 while
            // a header is first; e.g. two headers and first visible 1 give 0.
            updateSectionForPosition(Math.max(0,
                    layoutManager.findFirstVisibleItemPosition() - mAdapter.getHeadersCount()));
        }
    }

    private void onScreenChanged(int width, int height, int oldWidth, int oldHeight) {
        mViewWidth = width;
        mViewHeight = height;
        // Rebuilds gaps, text size and the entry list for the new view size.
        initDynamicProp(mContext);
    }

    private void postInvalidateDelayed(long delay)
    {
        View recyclerView = mRecyclerView;
        if (recyclerView != null)
        {
            recyclerView.postInvalidateDelayed(delay);
        }
    }

    private void init(Context context) {
        if (context == null) {
            // Without a context all dependent fields keep their defaults.
            Log.d(TAG, "init: context is null");
            return;
        }
        initProperties(context);
        initDynamicProp(context);
        setState(STATE_HIDDEN);
        // Primary strength makes section matching ignore case and accents, e.g. "a"
        // matches "A".
        mPrimaryCollator.setStrength(Collator.PRIMARY);
    }

    private void loadIndexer(Resources resources) {
        if (resources == null) {
            return;
        }
        // The false argument puts "#" at the start of the display alphabet.
        buildIndexer(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, false);
        // Aliasing the same list object lets updateAlphabetState detect the display alphabet by
        // identity.
        mAlphabetUsed = mDisplayAlphabet;
        mFullAlphabet = toAlphabetList(resources.getStringArray(R.array.full_alphabetic_indexer));
        if (mCanSwitchAlphabet && mGroupedAlphabet != null) {
            buildGroupedAlphabet(mDisplayAlphabet.indexOf(INDEXER_POUND));
            mDisplayAlphabet.add((String) mGroupedAlphabet.get(mGroupedAlphabet.size() - 1));
            if (mFullAlphabet != null) {
                // When the middle full-alphabet letter matches the corresponding grouped entry,
                // the full alphabet becomes the display list itself; otherwise it gets the same
                // final entry appended.
                String middle = (String) mFullAlphabet.get(mFullAlphabet.size() / 2);
                if (middle.equals(mGroupedAlphabet.get(mGroupedAlphabet.size() / 2 + 1))) {
                    mFullAlphabet = mDisplayAlphabet;
                } else {
                    mFullAlphabet.add((String) mGroupedAlphabet.get(mGroupedAlphabet.size() - 1));
                }
            }
        }
    }

    private void drawLetters(Canvas canvas) {
        if (canvas == null) {
            Log.d(TAG, "draw canvas is null");
            return;
        }
        // Not forced, so sizes are only recomputed when text size or gap are still zero.
        updateDrawParams(false);
        if (mPaint == null) {
            initPaint();
            if (mPaint == null) {
                return;
            }
        }
        Paint paint = mPaint;
        paint.setTextSize(mTextSize);
        paint.setTypeface(mRegularTypeface);
        paint.setColor(mState == STATE_SHOWING ? mActiveTextColor : mInactiveTextColor);
        List alphabets = mAlphabetUsed;
        if (alphabets != null) {
            int size = alphabets.size();
            for (int i = 0; i < size; i++) {
                // While a touch is showing the strip, entries with no section use the invalid
                // colour; the star keeps the current colour.
                if (mState == STATE_SHOWING && !STAR_CHARACTER.equals(mAlphabetUsed.get(i))) {
                    paint.setColor(isIncludeIndexer((String) mAlphabetUsed.get(i), i)
                            ? mActiveTextColor : mInvalidTextColor);
                }
                drawItem(canvas, paint, i, false);
            }
        }
        updateAlphabetState();
        // The current section's entry is painted last, over the plain letters.
        drawActiveLetter(canvas, findNextNeedToAni(), paint);
    }

    private void drawSelectedBg(Canvas canvas, int index, Paint paint) {
        // Bottom of slot index: (index + 1) * (textSize + gap) + topGap; e.g. text 30, gap 10, top
        // gap 50, index 2 gives 170.
        float bottom = (index + 1) * (mTextSize + mItemGap) + mTopGap;
        float centerX = mTextCenterX;
        float bgSize = mSelectedBgSize;
        float textSize = mTextSize;
        float padding = (bgSize - textSize) / 2.0F;
        RectF rectF = new RectF(centerX - bgSize / 2.0F, bottom - textSize - padding,
                centerX + textSize / 2.0F + padding, bottom + padding);
        float radius = mSelectedBgRadius;
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    private void drawStar(Canvas canvas, int index, boolean isHighlight) {
        if (mContext == null) {
            return;
        }
        // The icon is a textSize square placed one gap below the slot top, so it ends at the same
        // bottom as text. Example with text 30, gap 10, top gap 50, index 2: top 140, bottom 170.
        float itemTop = index * (mTextSize + mItemGap) + mTopGap;
        float centerX = mTextCenterX;
        float textSize = mTextSize;
        float halfSize = textSize / 2.0F;
        float top = itemTop + mItemGap;
        Rect rect = new Rect((int) (centerX - halfSize), (int) top, (int) (centerX + halfSize), (int) (top + textSize));
        Drawable drawable = mContext.getResources()
                .getDrawable(isHighlight ? R.drawable.ic_star_highlight : R.drawable.ic_star_normal, null);
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }

    private void drawAnimatedItems(Canvas canvas, Paint paint) {
        List alphabets = mAlphabetUsed;
        if (alphabets == null) {
            return;
        }
        // mAnimationFrame is the number of entries revealed so far; e.g. with 28 entries and frame
        // 3 from the bottom, entries 27, 26 and 25 are drawn.
        if (mAnimateFromTop) {
            for (int i = 0; i < mAnimationFrame; i++) {
                drawItem(canvas, paint, i, false);
            }
        } else {
            int last = alphabets.size() - 1;
            for (int i = last; i >= last + 1 - mAnimationFrame; i--) {
                drawItem(canvas, paint, i, false);
            }
        }
    }

    private void drawLetter(Canvas canvas, Paint paint, int index) {
        List alphabets = mAlphabetUsed;
        if (alphabets == null) {
            return;
        }
        float bottom = (index + 1) * (mTextSize + mItemGap) + mTopGap;
        // CUSTOMIZATION_CHARACTER is stripped before drawing; x is the centre because the paint is
        // centre-aligned.
        canvas.drawText(((String) alphabets.get(index)).replace(CUSTOMIZATION_CHARACTER, ""), mTextCenterX,
                bottom - mPixelShift, paint);
    }

    private void drawItem(Canvas canvas, Paint paint, int index, boolean isHighlight) {
        List alphabets = mAlphabetUsed;
        // Star entries are drawn as a drawable, every other entry as text.
        if (alphabets != null && STAR_CHARACTER.equals(alphabets.get(index))) {
            drawStar(canvas, index, isHighlight);
        } else {
            drawLetter(canvas, paint, index);
        }
    }

    private void handleTouchUp(MotionEvent event) {
        // Resetting the touch-down X makes isInside false, so following events are no longer
        // intercepted.
        mTouchDownX = -1.0F;
        mTouchDownY = -1.0F;
        setState(STATE_HIDDEN);
        invalidateView();
        // Reports the final selection with isMoving false and isFinished true.
        notifyIndexed(event, mAlphaIndexCombine, false, true);
    }

    private void vibrateIfChanged(MotionEvent event, String alpha) {
        // The star never vibrates, and vibration needs the flag plus a letter different from the
        // last one vibrated.
        if (alpha != null && !STAR_CHARACTER.equals(alpha) && mVibrateEnabled && !alpha.equals(mLastVibratedAlpha)) {
            vibrate(mRecyclerView, event);
            mLastVibratedAlpha = alpha;
        }
    }

    private void notifyIndexed(MotionEvent event, String alpha, boolean isMoving, boolean isFinished) {
        // A null or empty title skips both the callback and the vibration.
        if (mOnIndexedListener != null && !TextUtils.isEmpty(alpha)) {
            mOnIndexedListener.onIndexed(alpha, isMoving, isFinished);
            vibrateIfChanged(event, alpha);
        }
    }

    private void attachToRecyclerView(RecyclerView recyclerView) {
        RecyclerView current = mRecyclerView;
        // Re-attaching to the same view does nothing, so the decoration and listener are never
        // added twice.
        if (current == recyclerView) {
            Log.d(TAG, "attachToRecyclerView: return");
            return;
        }
        // Decoration and scroll listener are removed from the previous view before moving to the
        // new one.
        if (current != null) {
            current.removeItemDecoration(this);
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(this);
            mRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    private void updateDrawParams(boolean forceUpdate) {
        View recyclerView = mRecyclerView;
        if (recyclerView != null && mContext != null) {
            int width = recyclerView.getWidth();
            // Uses the smaller of the space between gaps and the indexer height computed by
            // getIndexerCount.
            int height = Math.min(mRecyclerView.getHeight() - mBottomGap - mTopGap, mIndexerHeight);
            if (mTextSize == 0.0F || forceUpdate || mItemGap == 0.0F && mAlphabetUsed != null) {
                // Each entry gets an equal slot; e.g. height 840 with 28 entries gives 30, and
                // text 24 leaves a gap of 6. A gap of exactly 0 is replaced by an eighth of the
                // text size.
                float itemHeight = (float) height / mAlphabetUsed.size();
                float textSize = mContext.getResources().getDimensionPixelSize(R.dimen.magic_text_size_body3);
                mTextSize = textSize;
                float gap = itemHeight - textSize;
                mItemGap = gap == 0.0F ? textSize / 8.0F : gap;
            }
            int scrollerWidth = mScrollerWidth;
            int start = width - scrollerWidth;
            int halfWidth = scrollerWidth / 2;
            mHalfWidth = halfWidth;
            // RTL puts the strip at the left edge; LTR puts it at the right, e.g. width 1080 and
            // scroller 60 give a centre of 1050 minus the end margin.
            if (mIsRtl) {
                mTextCenterX = halfWidth + mOverlayEndMargin;
            } else {
                mTextCenterX = start + halfWidth - mOverlayEndMargin;
            }
        }
    }

    private boolean isUnknownSection(String section) {
        // Blank and "@" sections are always unknown, as is any section not among the current
        // entries with bullets expanded.
        if (!" ".equals(section) && !"@".equals(section)) {
            return !isKnownAlpha(section);
        }
        return true;
    }

    private boolean equalsChar(String word1, String word2) {
        if (word1 != null && word2 != null) {
            // Length must match first, so multi-letter groups never equal a single letter.
            if (word1.length() != word2.length()) {
                return false;
            }
            if (mPrimaryCollator.equals(word1, word2)) {
                return true;
            }
            char char1 = word1.charAt(0);
            char char2 = word2.charAt(0);
            // a full-width latin letter matches its ASCII counterpart
            if (char2 >= '\uff21' && char2 <= FULL_WIDTH_UPPER_BOUND) {
                return char1 == char2 - FULL_WIDTH_LETTER_A + 65;
            }
            return false;
        }
        Log.d(TAG, "equalsChar a==null : " + (word1 == null) + ", b==null : " + (word2 == null));
        return false;
    }

    /**
     * A bullet entry matches every section lying between its neighbouring entries.
     */
    private boolean equalsIndexer(String alpha, String section, int index) {
        if (mFullAlphabet != null && mAlphabetUsed != null && BULLET_CHARACTER.equals(alpha) && index >= 0
                && index < mAlphabetUsed.size()) {
            // Bounds are the full-alphabet positions of the neighbouring entries; e.g. entries A,
            // bullet, E match section "C" because C lies strictly between A and E.
            int previous = index - 1;
            int lower = previous > 0 ? mFullAlphabet.indexOf(mAlphabetUsed.get(previous)) : -1;
            int next = index + 1;
            int upper = next < mAlphabetUsed.size() ? mFullAlphabet.indexOf(mAlphabetUsed.get(next)) : Integer.MAX_VALUE;
            int position = mFullAlphabet.indexOf(section);
            return position != -1 && position > lower && position < upper;
        }
        return equalsChar(alpha, section);
    }

    private int getIndexFromY(float y) {
        List alphabets = mAlphabetUsed;
        if (alphabets == null) {
            return 0;
        }
        int size = alphabets.size();
        int topGap = mTopGap;
        float offset = y - topGap;
        if (offset < 0.0F) {
            return 0;
        }
        // Maps the offset linearly over the strip; e.g. view height 1000, gaps 50 and 50, 28
        // entries and y = 500 give 450 / 900 * 28 = 14.
        int index = (int) (offset / (mViewHeight - topGap - mBottomGap) * size);
        if (index < 0) {
            return 0;
        }
        return Math.min(index, size - 1);
    }

    private void buildGroupedAlphabet(int index) {
        // The grouped list is "#", the display entry right after "#", then A to Z.
        List list = Arrays.asList(new String[]{"#", (String) mDisplayAlphabet.get(index + 1), "A", "B", "C", "D",
                "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
                "Y", "Z"});
        mGroupedAlphabet = list;
        if (mIncludeStar && list != null) {
            list.add(0, STAR_CHARACTER);
        }
    }

    private void initProperties(Context context)
    {
        if (context == null) {
            return;
        }
        mContext = context;
        // RTL is taken from the default locale, not from the view's layout direction.
        mIsRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // handleTouch ignores moves closer than this slop to the touch-down Y.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mVibrateEnabled = true;
        Resources resources = context.getResources();
        mScrollerWidth = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_width);
        mMaxHeight = resources.getDimensionPixelSize(R.dimen.alphaScroller_listview_max_height);
        mPixelShift = resources.getDimensionPixelSize(R.dimen.alphaScroller_pixel_shift);
        initPaint();
        initColors();
    }

    private void initGaps(Resources resources) {
        int bottomGapId = R.dimen.alphaScroller_listview_bottom_gap;
        // Minimum and bottom gap share one dimension; getIndexerCount may later overwrite both top
        // and bottom gaps.
        mMinGap = resources.getDimensionPixelSize(bottomGapId);
        mBottomGap = resources.getDimensionPixelSize(bottomGapId);
        mTopGap = resources.getDimensionPixelSize(mUseDefaultGap ? R.dimen.alphaScroller_listview_default_top_gap
                : R.dimen.alphaScroller_listview_top_gap_other);
        mSelectedBgSize = resources.getDimensionPixelSize(R.dimen.alphaScroller_selected_bg_size);
        mSelectedBgRadius = resources.getDimensionPixelSize(R.dimen.magic_corner_radius_xsmal);
    }

    private void drawTextWithAnimation(Canvas canvas) {
        if (canvas == null) {
            Log.d(TAG, "drawTextWithAnimation canvas is null");
            return;
        }
        if (mAlphabetUsed != null && mContext != null) {
            // Each animated draw schedules the next one 5 ms later until the last frame is
            // reached.
            if (!mIsLastAnimationFrame) {
                postInvalidateDelayed(5L);
            }
            updateDrawParams(false);
            if (mPaint == null) {
                initPaint();
                if (mPaint == null) {
                    return;
                }
            }
            Paint paint = mPaint;
            paint.setColor(mContext.getResources().getColor(R.color.alpha_scroller_inactive_text));
            paint.setTextSize(mTextSize);
            // The frame counter grows by one per draw, so a full reveal of 28 entries takes 29
            // draws; the final one also draws the highlighted entry.
            if (mAnimationFrame <= mAlphabetUsed.size()) {
                drawAnimatedItems(canvas, paint);
            }
            updateAlphabetState();
            if (mAnimationFrame >= mAlphabetUsed.size()) {
                int selectedIndex = findNextNeedToAni();
                if (selectedIndex != -1) {
                    paint.setColor(mSelectedTextColor);
                    paint.setTypeface(mMediumTypeface);
                    drawItem(canvas, paint, selectedIndex, true);
                }
                // Resetting the start time to 0 ends the animation, so the next onDrawOver goes
                // back to drawLetters.
                mIsLastAnimationFrame = false;
                mAnimationStartTime = 0L;
                mAnimationFrame = 0;
                return;
            }
            mIsLastAnimationFrame = ++mAnimationFrame == mAlphabetUsed.size();
        }
    }

    private void drawActiveLetter(Canvas canvas, int index, Paint paint) {
        // -1 from findNextNeedToAni means no entry matches the current section.
        if (index == -1) {
            return;
        }
        paint.setColor(mSelectedTextColor);
        paint.setTypeface(mMediumTypeface);
        List alphabets = mAlphabetUsed;
        if (alphabets != null && STAR_CHARACTER.equals(alphabets.get(index))) {
            drawStar(canvas, index, true);
        } else {
            // The rounded background appears only while the finger slides inside the strip or
            // while the listener reports its overlay as shown.
            if (isSlidingInside() && mContext != null
                    || mOnIndexedListener != null && mOnIndexedListener.isOverlayViewShow()) {
                paint.setColor(mSlidingBgColor);
                drawSelectedBg(canvas, index, paint);
                paint.setColor(mSelectedTextColor);
                paint.setTypeface(mMediumTypeface);
            }
            drawLetter(canvas, paint, index);
        }
    }

    private void handleTouch(MotionEvent event) {
        // With no sections a touch only hides the scroller and ends the gesture, so later touches
        // are no longer taken as inside the strip.
        if (mSectionsEmpty) {
            // With no sections a touch only hides the scroller and ends the gesture, so later
            // touches are no longer treated as inside the strip.
            mTouchDownX = -1.0F;
            setState(STATE_HIDDEN);
            return;
        }
        int action = event.getAction();
        // Down and move keep the overlay visible; up and cancel schedule its dismissal.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            cancelDismissOverlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            postDismissOverlay();
        }
        mLastEvent = event;
        mLastAction = event.getAction();
        mCurrentIndex = getIndexFromY(event.getY());
        int lastAction = mLastAction;
        if (lastAction == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
            setState(STATE_SHOWING);
            // True means evaluate already scrolled to the end, so no section scroll follows.
            if (evaluate()) {
                return;
            }
        } else {
            // Any action other than down or move ends the gesture.
            if (lastAction != MotionEvent.ACTION_MOVE) {
                handleTouchUp(event);
                return;
            }
            // Moves within the touch slop of the down point are ignored.
            if (Math.abs(event.getY() - mTouchDownY) < mTouchSlop) {
                return;
            }
            if (evaluate()) {
                return;
            }
        }
        scrollToSection(event);
    }

    public static void requestInvalidate(AlphaIndexScroller scroller) {
        scroller.invalidateView();
    }

    private void switchAlphabet(boolean useGrouped) {
        // Sections are re-mapped because the entry list changed, and draw sizes are forced since
        // the entry count differs.
        mAlphabetUsed = useGrouped ? mGroupedAlphabet : mDisplayAlphabet;
        mAnimateFromTop = !useGrouped;
        populateIndexerArray(mSectionLetters);
        updateDrawParams(true);
        // A non-zero start time makes the next draw run the reveal animation.
        mAnimationStartTime = System.currentTimeMillis();
    }

    /**
     * Scrolls to the end when the last entry is touched and has no section of its own.
     */
    private boolean evaluate() {
        if (mLayoutManager != null && mAdapter != null) {
            List alphabets = mAlphabetUsed;
            if (alphabets != null) {
                boolean includeIndexer = isIncludeIndexer((String) alphabets.get(mCurrentIndex), mCurrentIndex);
                // Applies only on the display alphabet, when the touched last entry has no section
                // of its own.
                if (mCurrentIndex == mAlphabetUsed.size() - 1 && mIsUsingDisplayAlphabet && !includeIndexer) {
                    mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
                    return true;
                }
                return false;
            }
        }
        Log.d(TAG, "evaluate: mLayoutManager or mAdapter or mAlphabetUsed is null");
        return false;
    }

    private boolean containAlpha(String word) {
        // Returns true when the word sorts before "A" under the default-locale collator.
        return mCollator.compare(word, "A") < 0;
    }

    private int findNextNeedToAni() {
        List alphabets = mAlphabetUsed;
        if (alphabets == null) {
            return -1;
        }
        int size = alphabets.size();
        for (int i = 0; i < size; i++) {
            // Returns the first entry matching the current title, and only while that title has a
            // section; otherwise -1.
            if (equalsIndexer((String) mAlphabetUsed.get(i), mAlphaIndexCombine, i)
                    && isIncludeIndexer(mAlphaIndexCombine, mCurrentIndex)) {
                return i;
            }
        }
        return -1;
    }

    private String getSectionTitle(int nodeIndex) {
        List list = mAlphabetUsed;
        if (!(list == null || mSectionLetters == null || nodeIndex < 0 || nodeIndex >= list.size())) {
            Object obj;
            // Entry 0 takes the first section; any other entry takes the section following the
            // previous entry's section. Example: sections #, A, B, C and entries #, A, bullet give
            // "B" for index 2.
            if (nodeIndex == 0) {
                obj = mSectionLetters.size() > 0 ? mSectionLetters.get(0) : null;
            } else {
                int i = nodeIndex - 1;
                if (i > mAlphabetUsed.size() - 1) {
                    obj = null;
                } else {
                    String str = (String) mAlphabetUsed.get(i);
                    i = mSectionLetters.indexOf(str);
                    if (i != -1) {
                        i++;
                        if (i > mSectionLetters.size() - 1) {
                            obj = null;
                        } else {
                            obj = mSectionLetters.get(i);
                        }
                    } else {
                        obj = null;
                    }
                }
            }
            if (obj instanceof String) {
                return (String) obj;
            }
        }
        return null;
    }

    private void initTextSize(Resources resources) {
        mTextSize = resources.getDimensionPixelSize(R.dimen.magic_text_size_body3);
    }

    private void scrollToSection(MotionEvent event) {
        if (mSectionIndexer != null && mAlphabetUsed != null) {
            int index = mCurrentIndex;
            // Touches outside the entries, or on entries with no section, neither scroll nor
            // change the selection.
            if (isOutOfRange(index)) {
                return;
            }
            if (!isIncludeIndexer((String) mAlphabetUsed.get(index), index)) {
                return;
            }
            List sections = mSectionLetters;
            if (sections != null && sections.size() > 0) {
                scrollToIndex(index);
            }
            updateSelectedAlpha(index);
            // With at most one section the list may not move, so the strip is redrawn explicitly
            // to show the new highlight.
            if (sections != null && sections.size() <= 1) {
                invalidateView();
            }
            if (isIncludeIndexer(mAlphaIndexCombine, mCurrentIndex)) {
                // isFinished is true when the whole list already fits on screen.
                notifyIndexed(event, mAlphaIndexCombine, true, isAllItemsVisible());
            }
        }
    }

    public static void updateSection(AlphaIndexScroller scroller) {
        scroller.updateSectionFromFirstVisible();
    }

    private List getSections() {
        SectionIndexer sectionIndexer = mSectionIndexer;
        // Without an indexer there is a single blank section; Arrays.asList gives a fixed-size
        // list.
        return Arrays.asList(sectionIndexer == null ? new String[]{DEFAULT_INDEXER_KEY} : sectionIndexer.getSections());
    }

    private boolean isOutOfRange(int index) {
        List alphabets = mAlphabetUsed;
        // A null entry list counts as in range, so callers check for null separately.
        return alphabets != null && (index < 0 || index >= alphabets.size());
    }

    /**
     * Updates the gaps and indexer height, and returns how many entries fit.
     */
    private int getIndexerCount()
    {
        View recyclerView = mRecyclerView;
        if (recyclerView == null)
        {
            return 0;
        }
        // Splits the height left over above the maximum strip height evenly above and below, never
        // below the minimum gap.
        int centeredGap = (recyclerView.getHeight() - mMaxHeight) / 2;
        if (!mTopAlign) {
            mBottomGap = mTopGap = Math.max(centeredGap, mMinGap);
        } else {
            mTopGap = Math.max(mOverlayTopMargin, mMinGap);
        }
        // Also stores the indexer height, which updateDrawParams uses to cap the strip.
        int height = mIndexerHeight = Math.min(mRecyclerView.getMeasuredHeight() - mTopGap - mBottomGap
                - mRecyclerView.getPaddingBottom() - mRecyclerView.getPaddingTop(), mMaxHeight);
        float textSize = mTextSize;
        int count;
        if (textSize != 0.0F) {
            // Example: height 600 with text 24 gives 25 fitting entries, which falls in the middle
            // bucket and returns 18.
            count = (int) (height / textSize);
        } else {
            count = ALPHA_INDEXER_TEXTSIZE_FULL_COUNT;
        }
        if (count > ALPHA_INDEXER_TEXTSIZE_FULL_COUNT)
        {
            return ALPHA_INDEXER_TEXTSIZE_FULL_COUNT;
        }
        if (count > 12)
        {
            return ALPHA_INDEXER_TEXTSIZE_MIDDLE_COUNT;
        }
        if (count > 10)
        {
            return ALPHA_INDEXER_TEXTSIZE_SMALL_COUNT;
        }
        if (count > 8)
        {
            return ALPHA_INDEXER_TEXTSIZE_MUCH_SMALL_COUNT;
        }
        return ALPHA_INDEXER_TEXTSIZE_TINY_COUNT;
    }

    private void scrollToIndex(int index) {
        if (mSectionIndexer != null && mAlphabetUsed != null) {
            List sections = mSectionLetters;
            if (sections != null && mRecyclerView != null) {
                int[] sectionPosition = mSectionPosition;
                // Builds the section mapping on first use or after initSectionPosition cleared it.
                if (sectionPosition == null || sectionPosition.length <= 0) {
                    populateIndexerArray(sections);
                }
                int positionForSection = mSectionIndexer.getPositionForSection(mSectionPosition[index]);
                // -1 from the indexer gets the wrapped item count added; e.g. with 50 items it
                // becomes 49, the last item.
                if (positionForSection == -1) {
                    HeaderRecyclerView.HeaderRecyclerAdapter adapter = mAdapter;
                    if (adapter != null) {
                        positionForSection += adapter.getWrappedAdapter().getItemCount();
                    }
                }
                HeaderRecyclerView.HeaderRecyclerAdapter adapter = mAdapter;
                // Header count converts a wrapped-adapter position into a RecyclerView position.
                int position = positionForSection + (adapter == null ? 0 : adapter.getHeadersCount());
                if (index == 0) {
                    position = 0;
                }
                // The first entry, or an entry equal to the first section, always scrolls to the
                // very top, headers included.
                if (((String) mAlphabetUsed.get(index)).equals(mSectionLetters.get(0))) {
                    position = 0;
                }
                LinearLayoutManager layoutManager = mLayoutManager;
                if (layoutManager != null) {
                    // Negative top padding as offset puts the item flush with the view's top edge.
                    layoutManager.scrollToPositionWithOffset(position, -mRecyclerView.getPaddingTop());
                }
                OnIndexedListener listener = mOnIndexedListener;
                if (listener != null) {
                    listener.onIndexScrolled(position, 0);
                }
                // Scrolling can move into or out of letter sections, which may switch the
                // alphabet.
                updateAlphabet();
            }
        }
    }

    private void initColors()
    {
        Context context = mContext;
        if (context == null) {
            return;
        }
        // Zero counts as unset, so colours already given through setScrollerTextColor are kept;
        // the invalid colour is always reloaded.
        if (mActiveTextColor == 0) {
            mActiveTextColor = context.getResources().getColor(R.color.alpha_scroller_active_text);
        }
        if (mInactiveTextColor == 0) {
            mInactiveTextColor = mContext.getResources().getColor(R.color.alpha_scroller_inactive_text);
        }
        if (mSelectedTextColor == 0) {
            mSelectedTextColor = mContext.getResources().getColor(R.color.alpha_scroller_selected_text);
        }
        if (mSlidingBgColor == 0) {
            mSlidingBgColor = mContext.getResources().getColor(R.color.alpha_scroller_sliding_text_background);
        }
        mInvalidTextColor = mContext.getResources().getColor(R.color.alpha_scroller_invalid_text);
        mMediumTypeface = Typeface.create(mContext.getString(R.string.magic_text_font_family_medium), Typeface.NORMAL);
        mRegularTypeface = Typeface.create(mContext.getString(R.string.magic_text_font_family_regular), Typeface.NORMAL);
    }

    private void updateSelectedAlpha(int index) {
        if (mAlphabetUsed != null && !isOutOfRange(index)) {
            String alpha = (String) mAlphabetUsed.get(index);
            if (alpha != null) {
                // A bullet resolves to the concrete section title that follows the previous entry.
                mAlphaIndexCombine = BULLET_CHARACTER.equals(alpha) ? getSectionTitle(index) : alpha;
            }
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the text's horizontal centre.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        mPaint.setAlpha(0);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Context context = mContext;
        if (context != null) {
            mPaint.setTypeface(Typeface.create(context.getResources()
                    .getString(R.string.magic_text_font_family_regular), Typeface.NORMAL));
        }
    }

    private boolean startsWithAlpha() {
        String str = mAlphaIndexCombine;
        if (str == null || mSectionLetters == null || mSectionLetters.size() <= 0) {
            return false;
        }
        // For "#" or the star, the check uses the first later section that is not "#"; e.g.
        // sections #, #, B test "B".
        if (STAR_CHARACTER.equals(str) || "#".equals(str)) {
            if (mSectionLetters.size() == 1) {
                return false;
            }
            for (int i = 0; i < mSectionLetters.size() - 1; i++) {
                Object obj = mSectionLetters.get(i + 1);
                if (obj instanceof String) {
                    str = (String) obj;
                }
                if (!"#".equals(str)) {
                    break;
                }
            }
        }
        return containAlpha(str);
    }

    private boolean isTouching() {
        int lastAction = mLastAction;
        return lastAction == MotionEvent.ACTION_DOWN || lastAction == MotionEvent.ACTION_MOVE;
    }

    private boolean isAllItemsVisible() {
        LinearLayoutManager layoutManager = mLayoutManager;
        // A missing layout manager or adapter counts as everything visible.
        return layoutManager == null || mAdapter == null
                || layoutManager.findFirstVisibleItemPosition() == 0
                && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1;
    }

    private boolean isInside() {
        // Only the touch-down X decides, so a finger that slides out vertically stays captured.
        return isTouchArea(mTouchDownX, 0.0F);
    }

    private boolean isSlidingInside() {
        if (!isTouching()) {
            return false;
        }
        MotionEvent lastEvent = mLastEvent;
        // Highlight background needs an active down or move plus a touch-down inside the strip.
        return lastEvent != null && isTouchArea(mTouchDownX, lastEvent.getY());
    }

    private void invalidateView() {
        View recyclerView = mRecyclerView;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    private void updateAlphabet() {
        if (!mCanSwitchAlphabet) {
            return;
        }
        // Switches to the display alphabet when the selection begins with a letter, and to the
        // grouped alphabet otherwise.
        if (startsWithAlpha() && !mIsUsingDisplayAlphabet) {
            switchAlphabet(false);
            return;
        }
        if (!startsWithAlpha() && mIsUsingDisplayAlphabet) {
            switchAlphabet(true);
        }
    }

    private void updateAlphabetState() {
        if (mCanSwitchAlphabet) {
            mIsUsingDisplayAlphabet = mAlphabetUsed == mDisplayAlphabet;
        }
    }

    public static void vibrate(View view, MotionEvent motionEvent) {
        if (view == null) {
            return;
        }
        String vibratorNum = HwVibrateUtil.getVibratorNum();
        // Vertical velocity in pixels per second, capped at 1000, picks one of two effect ids by
        // direction; a fallback id is used when the vibrator info is empty, unsupported or there
        // is no event.
        if (!TextUtils.isEmpty(vibratorNum) && !"unsupport".equals(vibratorNum) && motionEvent != null) {
            VelocityTracker velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionEvent);
            velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, 1000.0F);
            HwVibrateUtil.vibrator(view, (int) velocityTracker.getYVelocity() <= 0 ? 107 : 207, 0);
            velocityTracker.recycle();
        } else {
            HwVibrateUtil.vibrator(view, 7, 0);
        }
    }

    public void setTouchDownX(float x) {
        mTouchDownX = x;
    }

    public void updateSectionForPosition(int position) {
        SectionIndexer sectionIndexer = mSectionIndexer;
        if (sectionIndexer != null && mSectionLetters != null) {
            int section = sectionIndexer.getSectionForPosition(position);
            // An out-of-range section is only logged; the previous selection stays.
            if (section >= 0 && section < mSectionLetters.size()) {
                mAlphaIndexCombine = mSectionLetters.get(section) instanceof String
                        ? (String) mSectionLetters.get(section) : null;
                updateAlphabet();
                return;
            }
            Log.d(TAG, "Invalid index: " + section + " get from position: " + position);
        }
    }

    public boolean isTouchArea(float x, float y) {
        // The y argument is ignored; only the horizontal position against the strip width counts.
        if (mIsRtl) {
            return x > 0.0F && x < mScrollerWidth;
        }
        return x > mViewWidth - mScrollerWidth;
    }

    public void buildIndexer(boolean isLandscape, boolean isPoundAtEnd)
    {
        String[] alphabets = (String[]) HwAlphaIndexResourceManager.getInstance().getPortraitDisplayAlphaIndex()
                .toArray(new String[0]);
        String[] landscapeAlphabets = (String[]) HwAlphaIndexResourceManager.getInstance()
                .getLandscapeDisplayAlphaIndex().toArray(new String[0]);
        int count = getIndexerCount();
        // A full count keeps the portrait alphabet, the middle count uses the landscape alphabet,
        // and any smaller count gets a bullet-shortened portrait alphabet.
        if (count != ALPHA_INDEXER_TEXTSIZE_FULL_COUNT) {
            if (count == ALPHA_INDEXER_TEXTSIZE_MIDDLE_COUNT) {
                alphabets = landscapeAlphabets;
            } else {
                HwAlphaIndexResourceManager.getInstance();
                alphabets = (String[]) replaceGroupedWithBullet(
                        HwAlphaIndexResourceManager.populateBulletAlphaIndex(count, Arrays.asList(alphabets)))
                        .toArray(new String[0]);
            }
        }
        // One extra slot holds "#", at the start or at the end depending on isPoundAtEnd.
        int length = alphabets.length + 1;
        String[] indexList = new String[length];
        if (isPoundAtEnd) {
            indexList[length - 1] = INDEXER_POUND;
            System.arraycopy(alphabets, 0, indexList, 0, alphabets.length);
        } else {
            indexList[0] = INDEXER_POUND;
            System.arraycopy(alphabets, 0, indexList, 1, alphabets.length);
        }
        mDisplayAlphabet = new ArrayList<>(Arrays.asList(indexList));
    }

    public void cancelDismissOverlay()
    {
        if (mHandler.hasMessages(MSG_DISMISS_OVERLAY))
        {
            mHandler.removeMessages(MSG_DISMISS_OVERLAY);
        }
        OnIndexedListener listener = mOnIndexedListener;
        if (listener != null)
        {
            // The redraw follows only when a listener exists.
            listener.onCancelFadeOverlayView();
            invalidateView();
        }
    }

    public int getOverlayTopMargin() {
        int count = getIndexerCount();
        int topGap = mTopGap;
        // Also refreshes the gaps; only the full-size strip adds the header margin to the top gap.
        return count == ALPHA_INDEXER_TEXTSIZE_FULL_COUNT
                ? topGap + mContext.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_header_margin_top)
                : topGap;
    }

    public void initDynamicProp(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        // Gaps and text size must be set first, since loadIndexer reaches getIndexerCount, which
        // reads them.
        initGaps(resources);
        initTextSize(resources);
        loadIndexer(resources);
    }

    public void initOnDrawProp(RecyclerView view) {
        if (view.getLayoutManager() instanceof LinearLayoutManager) {
            mLayoutManager = (LinearLayoutManager) view.getLayoutManager();
        }
        if (view.getAdapter() instanceof HeaderRecyclerView.HeaderRecyclerAdapter) {
            mAdapter = (HeaderRecyclerView.HeaderRecyclerAdapter) view.getAdapter();
        }
        HeaderRecyclerView.HeaderRecyclerAdapter adapter = mAdapter;
        // Without a HeaderRecyclerAdapter the sections stay unset, so touches and highlighting
        // find nothing.
        if (adapter == null) {
            Log.d(TAG, "initProperties: mAdapter is null");
            return;
        }
        if (adapter.getWrappedAdapter() instanceof SectionIndexer) {
            mSectionIndexer = (SectionIndexer) mAdapter.getWrappedAdapter();
        }
        mSectionLetters = getSections();
        List alphabets = mAlphabetUsed;
        // Starts at the first entry, then moves to the section of the first visible item.
        mAlphaIndexCombine = alphabets != null ? (String) alphabets.get(0) : "";
        updateSectionFromFirstVisible();
    }

    public void initSectionPosition() {
        // Clearing the mapping makes the next scrollToIndex rebuild it from the current sections.
        mSectionPosition = null;
    }

    public boolean isAlphaScrollerReduce() {
        return getIndexerCount() != ALPHA_INDEXER_TEXTSIZE_FULL_COUNT;
    }

    public boolean isIncludeIndexer(String alpha) {
        List sections = mSectionLetters;
        if (sections == null) {
            return false;
        }
        for (Object section : sections) {
            // Matching uses primary strength, so case and accents are ignored.
            if (section instanceof String && mPrimaryCollator.equals((String) section, alpha)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIncludeIndexer(String alpha, int index) {
        if (alpha != null && mSectionLetters != null) {
            // A bullet counts as present when it resolves to a section title.
            if (alpha.equals(BULLET_CHARACTER)) {
                return getSectionTitle(index) != null;
            }
            return isIncludeIndexer(alpha);
        }
        return false;
    }

    public boolean isKnownAlpha(String alpha) {
        List alphabets = mAlphabetUsed;
        if (alphabets == null) {
            return false;
        }
        List list = new ArrayList<>();
        int size = mAlphabetUsed.size();
        for (int i = 0; i < size; i++) {
            ArrayList fullAlphabet;
            if (((String) mAlphabetUsed.get(i)).equals(BULLET_CHARACTER) && (fullAlphabet = mFullAlphabet) != null) {
                // A bullet is expanded into the space-separated letters of the full-alphabet entry
                // at the same index.
                list.addAll(Arrays.asList(((String) fullAlphabet.get(i)).split(" ")));
            } else {
                list.add((String) mAlphabetUsed.get(i));
            }
        }
        return list.contains(alpha);
    }

    public boolean isNeedAnimation() {
        return mAnimationStartTime != 0L;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State recyclerViewState) {
        super.onDrawOver(canvas, recyclerView, recyclerViewState);
        // A zero size marks the first draw; it reads adapter state and runs the size-dependent
        // setup.
        if (mViewWidth == 0 || mViewHeight == 0) {
            initOnDrawProp(recyclerView);
            onScreenChanged(recyclerView.getWidth(), recyclerView.getHeight(), mViewWidth, mViewHeight);
        }
        if (isNeedAnimation()) {
            drawTextWithAnimation(canvas);
        } else {
            drawLetters(canvas);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Only a down inside the strip starts a gesture; every later event is consumed until touch
        // up clears the touch-down X.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isTouchArea(motionEvent.getX(), motionEvent.getY())) {
            setTouchDownX(motionEvent.getX());
        }
        if (isInside()) {
            handleTouch(motionEvent);
            return true;
        }
        return false;
    }

    /**
     * Maps every displayed entry to the index of its section.
     */
    public void populateIndexerArray(List sections) {
        mSectionLetters = sections;
        int i = 0;
        mSectionsEmpty = false;
        if (sections != null && sections.size() > 0) {
            if (mAlphabetUsed == null) {
                return;
            }
            // A leading "@" section is skipped.
            int sectionIndex = "@".equals(sections.get(0)) ? 1 : 0;
            mSectionPosition = new int[mAlphabetUsed.size()];
            for (; mAlphabetUsed.size() > i; i++) {
                // Past the last section, remaining entries map to the index before sectionIndex.
                if (sections.size() <= sectionIndex) {
                    mSectionPosition[i] = sectionIndex - 1;
                } else if (equalsIndexer((String) mAlphabetUsed.get(i), sections.get(sectionIndex).toString(), i)) {
                    mSectionPosition[i] = sectionIndex;
                    // A bullet advances past every section it covers; other entries advance by
                    // one.
                    sectionIndex += getBulletSpan(i, sectionIndex, sections);
                } else if (isUnknownSection(sections.get(sectionIndex).toString())) {
                    // skip the section and retry the same entry
                    sectionIndex++;
                    i--;
                } else {
                    // A known section that does not match leaves sectionIndex in place, so the
                    // entry shares the next section.
                    mSectionPosition[i] = sectionIndex;
                }
            }
            return;
        }
        // Null or empty sections leave the old mapping untouched.
        mSectionsEmpty = true;
    }

    public void postDismissOverlay() {
        // Each call queues another delayed message; refreshDismissOverlay removes pending ones
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_OVERLAY, OVERLAY_DISMISS_DELAY_MILLIS);
    }

    public void refreshDismissOverlay() {
        cancelDismissOverlay();
        postDismissOverlay();
    }

    public void setIncludeStar(boolean includeStar) {
        mIncludeStar = includeStar;
    }

    public void setOnIndexedListener(OnIndexedListener onIndexedListener) {
        this.mOnIndexedListener = onIndexedListener;
    }

    public void setOverlayEndMargin(int margin) {
        mOverlayEndMargin = margin;
    }

    public void setOverlayTopMargin(int margin) {
        // The given margin is used only when top-aligned; otherwise the current top gap is taken.
        mOverlayTopMargin = !mTopAlign ? mTopGap : margin;
    }

    public void setScrollerTextColor(int[] colors) {
        // Order is inactive, active, selected, then sliding background colour.
        if (colors.length > 4) {
            return;
        }
        mActiveTextColor = colors[1];
        mInactiveTextColor = colors[0];
        mSelectedTextColor = colors[2];
        mSlidingBgColor = colors[3];
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setTopAlign(boolean topAlign) {
        mTopAlign = topAlign;
    }

    public void useDefaultGap(boolean useDefaultGap) {
        mUseDefaultGap = useDefaultGap;
    }

}
