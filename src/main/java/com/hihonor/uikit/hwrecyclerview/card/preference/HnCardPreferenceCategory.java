/*
 * A group preference that collects its children into one card and acts as their parent when they
 * look up their position. Children read its getCardType, which defaults to 1 here rather than -1.
 * Each hierarchy change posts a SyncRunnable on a Handler, and that run later recomputes the first
 * and last visible children into public fields, keeping the previous pair in the old fields. The
 * children's position codes scan the group directly and do not read these cached fields.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的分组Preference，把属于同一组的Preference分到一个组。
 * <p> 嵌套在HnCardPreferenceCategory中的Preference会根据其在组内的位置呈现卡片效果。
 */
public class HnCardPreferenceCategory extends PreferenceCategory implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreferenceCategory";

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the category.
     */
    public Handler mHandler = new Handler();
    public Runnable mSyncRunnable = new SyncRunnable(this);
    public Preference mFirstVisiblePreference;
    public Preference mLastVisiblePreference;
    /**
     * These two fields hold the pair from before the most recent sync.
     */
    public Preference mOldFirstVisiblePreference;
    public Preference mOldLastVisiblePreference;
    private CardEffectPolicy mPolicy;

    public HnCardPreferenceCategory(Context context) {
        this(context, null);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardPreferenceCategoryStyle);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference,
                defStyleAttr, defStyleRes);
        // The default of 1 marks a child as the end only when it is the last visible one; an XML
        // value of 4 also marks the first and the lone item.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, 1);
        int dividerPaddingStart = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        ta.recycle();
        mPolicy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * 获取卡片效果对应的Context
     *
     * @param context      Context
     * @param defStyleAttr defStyleAttr
     * @return context with card theme
     */
    private static Context applyCardTheme(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreferenceCategory);
    }

    public static void sync(HnCardPreferenceCategory category) {
        category.updateVisiblePreferences();
    }

    private void updateVisiblePreferences() {
        // The old values are saved before the new scan; reversing this order would lose the
        // previous pair.
        mOldFirstVisiblePreference = mFirstVisiblePreference;
        mOldLastVisiblePreference = mLastVisiblePreference;
        mFirstVisiblePreference = mPolicy.findFirstVisible(this);
        mLastVisiblePreference = mPolicy.findLastVisible(this);
    }

    @Override
    public final int getCardType() {
        return mPolicy.getCardType();
    }

    @Override
    public final int getDividerPaddingEnd() {
        return mPolicy.getDividerPaddingEnd();
    }

    @Override
    public final int getDividerPaddingStart() {
        return mPolicy.getDividerPaddingStart();
    }

    @Override
    public void notifyHierarchyChanged() {
        // Removing any pending run first means several changes before the looper runs it cause
        // only one refresh. The cached fields stay stale until that run happens.
        mHandler.removeCallbacks(mSyncRunnable);
        mHandler.post(mSyncRunnable);
        super.notifyHierarchyChanged();
    }

    public void setCardType(int newCardType) {
        mPolicy.setCardType(newCardType);
        notifyChanged();
    }

    public void setDividerPaddingEnd(int end) {
        mPolicy.setDividerPaddingEnd(end);
        notifyChanged();
    }

    public void setDividerPaddingStart(int start) {
        mPolicy.setDividerPaddingStart(start);
        notifyChanged();
    }
}
