/*
 * An edit text preference drawn as a card; its card type and divider paddings live in a
 * CardEffectPolicy built during construction. The shorter constructors funnel into the
 * four-argument one with the library style attribute and style resource 0. Getters read from the
 * policy, while setters update it and then call notifyChanged so the row is bound again.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的Preference，一般是包裹在HnCardPreferenceCategory里面使用。
 */
public class HnCardEditTextPreference extends EditTextPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardEditTextPreference";

    /**
     * Set once in the constructor and never reassigned afterwards.
     */
    private CardEffectPolicy mPolicy;

    public HnCardEditTextPreference(Context context) {
        this(context, null);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardEditTextPreferenceStyle);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only the superclass receives the card theme context; the attribute lookup below uses the
        // caller's context.
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // When no card type is given the value is -1, which tells the policy to work the type out
        // from the position in the parent group. Missing paddings are stored as -1.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled after the three values have been copied out, since the array must not be read
        // after this call.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardEditTextPreference);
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
        // The policy stores the value silently, so this call triggers the rebind.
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
