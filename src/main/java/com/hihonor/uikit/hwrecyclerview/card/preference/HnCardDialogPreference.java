/*
 * A dialog preference drawn as a card, which keeps its card type and divider paddings in a
 * CardEffectPolicy created by the constructor. The one-, two- and three-argument constructors
 * chain to the four-argument one, adding the library style attribute and then style resource 0.
 * Getters read the policy; each setter writes to it and then calls notifyChanged so the displayed
 * row rebinds.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的Preference，一般是包裹在HnCardPreferenceCategory里面使用。
 */
public class HnCardDialogPreference extends DialogPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardDialogPreference";

    /**
     * Assigned only in the constructor, so every getter and setter works on the same policy.
     */
    private CardEffectPolicy mPolicy;

    public HnCardDialogPreference(Context context) {
        this(context, null);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardDialogPreferenceStyle);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The wrapped card theme context is given only to the superclass; the styled attributes
        // are read from the original context.
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // An absent card type becomes -1, so the policy computes the type from the position among
        // visible siblings. Absent paddings become -1 and are kept unchanged.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // The TypedArray is released only once every needed value has been read out.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardDialogPreference);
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
        // Needed because the policy setter only stores the value and notifies nobody.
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
