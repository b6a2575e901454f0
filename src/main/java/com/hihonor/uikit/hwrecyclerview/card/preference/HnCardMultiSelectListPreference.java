/*
 * A multi-select list preference drawn as a card, keeping its card type and divider paddings in a
 * CardEffectPolicy that the constructor creates. The one-, two- and three-argument constructors
 * delegate to the four-argument one with the library style attribute, then style resource 0.
 * Getters return the policy's values; setters change the policy and then call notifyChanged so the
 * visible row is refreshed.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的Preference，一般是包裹在HnCardPreferenceCategory里面使用。
 */
public class HnCardMultiSelectListPreference extends MultiSelectListPreference
        implements HnPreferenceCardCallBack {
    private static final String TAG = "HnMultiSelectListPreference";

    /**
     * Created once by the constructor and not reassigned, so later calls always reach the same
     * policy.
     */
    private CardEffectPolicy mPolicy;

    public HnCardMultiSelectListPreference(Context context) {
        this(context, null);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardMultiSelectListPreferenceStyle);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // The wrapped card theme context is handed only to the superclass; attribute reading below
        // uses the unwrapped context.
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference,
                defStyleAttr, defStyleRes);
        // A card type left out gives -1, which makes the policy compute it from the position among
        // visible items in the parent group. Paddings left out are stored as -1.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled after the values are in locals, because a recycled array must not be read.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr,
                R.style.Theme_Magic_HnCardMultiSelectListPreference);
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

    public void setCardType(int newCardType) {
        mPolicy.setCardType(newCardType);
        // Required because the policy setter changes only its field and sends no notification.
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
