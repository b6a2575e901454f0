package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的双状态开关Preference，一般是包裹在HnCardPreferenceCategory里面使用。
 */
public class HnCardSwitchPreference extends SwitchPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardSwitchPreference";

    private CardEffectPolicy mPolicy;

    public HnCardSwitchPreference(Context context) {
        this(context, null);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardSwitchPreferenceStyle);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Applies the card theme to the context before the superclass constructor reads its
     * attributes. The card attributes are read from the context as passed.
     */
    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // -1 marks an unset type, which getCardType later derives from this switch's position
        // among its parent category's visible items.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        // Divider paddings are pixel sizes; -1 means not provided.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardSwitchPreference);
    }

    /**
     * Final, so card values are always answered by the policy.
     */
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

    /**
     * Always notifies, even when the policy kept the same value. -1 brings back position-based
     * inference.
     */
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
