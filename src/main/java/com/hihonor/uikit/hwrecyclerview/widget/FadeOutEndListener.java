/*
 * FadeHelper.startFadeOut attaches this listener. When the fade ends, it restores full alpha and
 * applies the stored visibility. It then detaches itself and clears the fading-out marker.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutEndListener extends AnimatorListenerAdapter {
    public final View view;

    public final int visibility;

    public FadeOutEndListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setAlpha(1.0f);
        view.setVisibility(visibility);
        view.animate().setListener(null);
        view.setTag(FadeHelper.getTagKey(), null);
    }
}
