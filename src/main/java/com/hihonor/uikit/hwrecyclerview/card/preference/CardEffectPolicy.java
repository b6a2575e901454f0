/*
 * Holds the card settings shared by every card preference and decides how a preference is drawn
 * inside its group. Each owner passes itself, a card type and two divider paddings. getCardType
 * returns the stored type, or, when that type is -1, a position code derived from where the
 * preference sits among the visible children of an HnCardPreferenceCategory. The divider paddings
 * are only stored and returned. Setters change state without notifying anyone, so the owning
 * preference must call notifyChanged itself.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

/**
 * 卡片效果实现
 */
final class CardEffectPolicy {
    private static final String TAG = "HnCardEffectPreferencePolicy";

    private Preference mPreference;

    private int mCardType;

    private int mDividerPaddingStart;

    private int mDividerPaddingEnd;

    public CardEffectPolicy(Preference preference, int cardType, int dividerPaddingStart, int dividerPaddingEnd) {
        mPreference = preference;
        mCardType = cardType;
        mDividerPaddingStart = dividerPaddingStart;
        mDividerPaddingEnd = dividerPaddingEnd;
        Log.i(TAG, "card type = " + mCardType);
    }

    // 返回值：0 组内唯一可见项，1 首项，2 中间项，3 末项
    private int computeCardPosition(HnCardPreferenceCategory parent) {
        Preference firstVisible = findFirstVisible(parent);
        Preference lastVisible = findLastVisible(parent);
        // Type 4 groups mark both ends. With children A hidden and B, C, D visible, B gives 1, C
        // gives 2, D gives 3, and a lone visible child gives 0.
        if (parent.getCardType() == 4) {
            if (mPreference == firstVisible && mPreference == lastVisible) {
                return 0;
            } else if (mPreference == firstVisible) {
                return 1;
            } else if (mPreference == lastVisible) {
                return 3;
            } else {
                // Also reached when this preference is hidden, or when the group has no visible
                // child, because null matches nothing.
                return 2;
            }
        } else if (parent.getCardType() == 1) {
            if (mPreference == lastVisible) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // Any other parent type yields 0, the same code as a lone item.
            Log.e(TAG, "HnCardPreferenceCategory card type is wrong.");
            return 0;
        }
    }

    private int inferCardType() {
        PreferenceGroup parent = mPreference.getParent();
        // Needs a card category parent, which also rules out a null parent, and an owner that
        // implements the card callback; otherwise the result is 0.
        if ((parent instanceof HnCardPreferenceCategory) && (mPreference
                instanceof HnPreferenceCardCallBack)) {
            return computeCardPosition((HnCardPreferenceCategory) (parent));
        }
        return 0;
    }

    public int getCardType() {
        Log.i(TAG, "mCardType = " + mCardType);
        // -1 表示未指定，根据在父分组中的位置计算
        return mCardType == -1 ? inferCardType() : mCardType;
    }

    /**
     * Scans in index order and returns null when the group is empty or every child is hidden.
     */
    public Preference findFirstVisible(PreferenceGroup group) {
        int count = group.getPreferenceCount();
        for (int i = 0; i < count; ++i) {
            Preference preference = group.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }

    public void setCardType(int newCardType) {
        if (mCardType == newCardType) {
            return;
        }
        mCardType = newCardType;
    }

    public int getDividerPaddingEnd() {
        return mDividerPaddingEnd;
    }

    public Preference findLastVisible(PreferenceGroup group) {
        for (int i = group.getPreferenceCount() - 1; i >= 0; --i) {
            Preference preference = group.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }

    public void setDividerPaddingEnd(int newDividerPaddingEnd) {
        if (mDividerPaddingEnd == newDividerPaddingEnd) {
            return;
        }
        mDividerPaddingEnd = newDividerPaddingEnd;
    }

    public int getDividerPaddingStart() {
        return mDividerPaddingStart;
    }

    public void setDividerPaddingStart(int newDividerPaddingStart) {
        if (mDividerPaddingStart == newDividerPaddingStart) {
            return;
        }
        mDividerPaddingStart = newDividerPaddingStart;
    }
}
