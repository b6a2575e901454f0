/*
 * Provides a non-clickable preference row whose text view shows a formatted tip with the "find out
 * causes" phrase turned into a tappable link span. onBindView finds the text view in the row
 * layout and passes it to bindLinkText, which builds the span. The key is kept in a local field
 * through the getKey and setKey overrides.
 */
package com.hihonor.android.wfdft.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.hihonor.android.wfdft.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

import unnamed.LinkSpan;

public class FaqTextPreference extends Preference {
    public Context context;

    public String key;

    public int layoutResId;

    /**
     * The row uses the given layout, is not selectable and has no click listener, so only the link
     * span reacts to touch.
     */
    public FaqTextPreference(Context context, int layoutResId) {
        super(context, null, 0);
        this.layoutResId = layoutResId;
        this.context = context;
        setLayoutResource(layoutResId);
        setSelectable(false);
        setOnPreferenceClickListener(null);
    }


    /**
     * Formats the tip resource with the phrase and appends a space, then spans the last occurrence
     * of the phrase. If the phrase is missing, start is -1 and plain text is shown. For "Tips X"
     * with phrase "X", the text is "Tips X " (length 7), start 5 and end 6, which is less than 7,
     * so the link is set.
     */
    public final void bindLinkText(HwTextView textView, int resId) {
        if (textView == null) {
            return;
        }
        String toolSettings = context.getString(R.string.find_out_causes);
        String textFormat = context.getString(resId);
        String faqTips = String.format(textFormat, toolSettings, Locale.ROOT) + " ";
        int start = faqTips.lastIndexOf(toolSettings);
        int end = toolSettings.length() + start;
        LinkSpan faqLinkSpan = new LinkSpan(R.color.green, context);
        if ((0 <= start && start < end) && (end < faqTips.length())) {
            SpannableString faqSpannableString = new SpannableString(faqTips);
            faqSpannableString.setSpan(faqLinkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(faqSpannableString);
            // LinkMovementMethod sends taps to the span, while the view itself stays non-focusable
            // and non-clickable so the row takes no separate clicks.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
        } else {
            textView.setText(faqTips);
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void onBindView(View view) {
        if (view == null) {
            return;
        }
        super.onBindView(view);
        HwTextView notFindOutText =
                (HwTextView) view.findViewById(R.id.not_find_out_destinative_device);
        bindLinkText(notFindOutText, R.string.not_find_out_destinative_device);
    }


    @Override
    public void setKey(String key) {
        this.key = key;
    }
}
