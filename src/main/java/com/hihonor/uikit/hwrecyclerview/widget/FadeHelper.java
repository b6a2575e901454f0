/*
 * Fades views in and out through each view's ViewPropertyAnimator, marking a view that is mid
 * fade-out by storing a marker string under tagKey. setTagKey must be given an application
 * resource id before any fade, since View.setTag with a key throws for other ids. fadeOut only
 * starts the alpha animation; FadeOutEndListener applies the hidden visibility when it ends.
 * fadeIn and showImmediately interrupt a running fade-out.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

class FadeHelper {
    /**
     * Durations are in milliseconds, as ViewPropertyAnimator.setDuration expects.
     */
    private static final long FADE_IN_DURATION = 250L;

    private static final long FADE_OUT_DURATION = 600L;

    private static final String fadingOutTag = "fading_out";

    /**
     * Key shared by every view for the fading-out marker; it stays 0 until setTagKey runs.
     */
    private static int tagKey;

    private FadeHelper()
    {
    }

    public static int getTagKey() {
        return tagKey;
    }

    public static void setTagKey(int tagKey) {
        storeTagKey(tagKey);
    }

    public static void fadeIn(View view) {
        startFadeIn(view);
    }

    public static void fadeOut(View view, int visibility) {
        startFadeOut(view, visibility);
    }

    private static void storeTagKey(int tagKey) {
        FadeHelper.tagKey = tagKey;
    }

    /**
     * Acts only on a view that is fading out; a view already hidden with no fade running stays
     * hidden.
     */
    public static void showImmediately(View view) {
        stopFadeOut(view);
    }

    /**
     * Runs only for a move from VISIBLE to INVISIBLE or GONE; visibility itself is not changed
     * here.
     */
    private static void startFadeOut(View v, int newVisibility) {
        boolean shouldAnimatingVisibility = (v != null) && (v.getVisibility() == View.VISIBLE)
            && ((newVisibility == View.INVISIBLE) || (newVisibility == View.GONE));
        if (shouldAnimatingVisibility) {
            // The marker is set first so isFadingOut reports true for the whole fade.
            v.setTag(tagKey, fadingOutTag);
            v.animate().cancel();
            v.animate().setDuration(FADE_OUT_DURATION);
            v.animate().alpha(0f).setListener(new FadeOutEndListener(v, newVisibility));
        }
    }

    private static void stopFadeOut(final View v) {
        if (v == null) {
            return;
        }
        if (isFadingOut(v)) {
            // The listener is detached so it cannot later apply the hidden visibility to a view
            // that is now shown.
            v.animate().cancel();
            v.setAlpha(1f);
            v.setVisibility(View.VISIBLE);
            v.animate().setListener(null);
            v.setTag(tagKey, null);
        }
    }

    private static boolean isFadingOut(View view) {
        if (view == null) {
            return false;
        }
        return view.getTag(tagKey) == fadingOutTag;
    }

    private static void startFadeIn(View v) {
        // Runs for a hidden view or one still fading out; a view already shown and settled is left
        // alone.
        boolean shouldAnimatingVisibility = (v != null) && ((v.getVisibility() != View.VISIBLE) || isFadingOut(v));
        if (shouldAnimatingVisibility) {
            v.animate().cancel();
            v.setTag(tagKey, null);
            // Alpha restarts from 0, so a view interrupted mid fade-out fades in from fully
            // transparent.
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
            v.animate().setDuration(FADE_IN_DURATION);
            v.animate().alpha(1f);
        }
    }
}
