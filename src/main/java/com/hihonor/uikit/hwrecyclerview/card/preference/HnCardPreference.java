/*
 * A plain preference drawn as a card, with its card type and divider paddings held by a
 * CardEffectPolicy built in the constructor. The shorter constructors lead to the four-argument
 * one with the library style attribute and style resource 0. Getters delegate to the policy;
 * setters update it and then call notifyChanged so the row rebinds.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 带卡片效果的Preference，一般存在于HnCardPreferenceCategory中。
 */
public class HnCardPreference extends Preference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreference";

    /**
     * Assigned only once, in the constructor, so it is present for every later call.
     */
    private CardEffectPolicy mPolicy;

    public HnCardPreference(Context context) {
        this(context, null);
    }

    public HnCardPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardPreferenceStyle);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only the superclass gets the card theme context; the attributes are read from the
        // original context.
        super(applyCardTheme(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference,
                defStyleAttr, defStyleRes);
        // Without a card type the value is -1, and the policy then works out the type from the
        // position in the parent group. Without paddings, -1 is stored.
        int cardType = ta.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = ta.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Released once the three values are copied out, and not read again after that.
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
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreference);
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
        // The policy does not notify on change, so this call is what refreshes the view.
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
