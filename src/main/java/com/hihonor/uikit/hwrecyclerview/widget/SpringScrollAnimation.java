package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.AnimationUtils;

import unnamed.SpringModel;

/**
 * The spring runs relative to startOffset: it starts at 0 and ends at finalPosition - startOffset,
 * and startOffset is added back to reported values. Example: start 100 and final 300 spring from 0
 * to 200.
 */
class SpringScrollAnimation extends SpringModel {
    private static final float VALUE_THRESHOLD = 0.001F;

    private static final long NO_TIME = -1;

    private static final float UNIT_SCALE = 1.0F;

    private static final float MILLIS_PER_SECOND = 1000.0F;

    private long startTimeMillis;

    private float startOffset;

    private float currentValue;

    private float velocity;

    /**
     * SpringScrollAnimation, scroll in spring mode
     */
    public SpringScrollAnimation(float dampingRatio, float stiffness, float startOffset,
            float finalPosition,
            float startVelocity) {
        super(dampingRatio, stiffness, VALUE_THRESHOLD);
        this.startOffset = startOffset;
        this.currentValue = startOffset;
        this.velocity = startVelocity;
        // This replaces the 0.001 threshold passed to super, so equilibrium is judged against 1.0.
        setValueThreshold(UNIT_SCALE);
        snap(0);
        setEndPosition(finalPosition - this.startOffset, startVelocity, NO_TIME);
        startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Get current spring value from animation.
     *
     * @return Current spring value
     */
    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Shift the spring start time back by the given duration.
     */
    public void shiftStartTime(long timeElapseMillis) {
        // Moving the start back makes the next isSettled sample the spring that much further
        // along.
        startTimeMillis -= timeElapseMillis;
    }

    /**
     * Get current spring value velocity of animation.
     *
     * @return Current spring value velocity
     */
    public float getCurrentVelocity() {
        return velocity;
    }

    /**
     * Check whether spring animation is settled
     *
     * @return Is settled
     */
    public boolean isSettled() {
        // This call refreshes currentValue and velocity, which the getters return until the next
        // call. Time is in seconds. Once settled, the value snaps to the end and velocity becomes
        // zero.
        float playTime =
                (AnimationUtils.currentAnimationTimeMillis() - startTimeMillis) / MILLIS_PER_SECOND;
        velocity = getVelocity(playTime);
        currentValue = getPosition(playTime) + startOffset;
        if (isAtEquilibrium(currentValue - startOffset, velocity)) {
            currentValue = getEndPosition() + startOffset;
            velocity = 0f;
            return true;
        }
        return false;
    }
}
