/*
 * Used as a span in clickable text: the framework calls updateDrawState when it draws the spanned
 * range and onClick when the range is tapped.
 */
package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "see possible causes" link of the no-device hint: drawn in the given colour without an
 * underline; a tap opens the WLAN settings panel, where Wi-Fi and the nearby devices can be
 * checked.
 */
public class LinkSpan extends ClickableSpan {
    public final int colorRes;

    public final Context context;

    public LinkSpan(int colorRes, Context context) {
        this.colorRes = colorRes;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        WiFiDirectFtUtils.goToSettingWlan(context);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // The colour is resolved from the resource against the context's theme on every draw, so a
        // theme-dependent colour follows that theme.
        paint.setColor(context.getResources().getColor(colorRes, context.getTheme()));
        paint.setUnderlineText(false);
    }
}
