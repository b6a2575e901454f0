/*
 * Returns (t - 1)^5 + 1, which maps 0 to 0 and 1 to 1; for example, t = 0.5 gives 0.96875.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.Interpolator;

/*
 * Quintic ease-out animation interpolator.
 */
class QuinticEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;

        return input * input * input * input * input + 1.0f;
    }
}
