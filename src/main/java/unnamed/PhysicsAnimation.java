/*
 * Interpolator driven by a model: it turns an animation fraction into model time, reads the
 * position and, when a listener is set, the velocity and acceleration, then divides the position
 * by the model's start-to-end distance. The constructors pick a value threshold for each animated
 * property, and a scaled version of it is also offered.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.math.BigDecimal;

public abstract class PhysicsAnimation implements Interpolator {
    /**
     * Each constant is computed with BigDecimal: this one is 1/256, and the ones below are 1/500,
     * 1/10 and 1/1000.
     */
    public static final float MIN_VISIBLE_CHANGE_ALPHA = new BigDecimal(1.0f).divide(new BigDecimal("256")).floatValue();

    public static final float MIN_VISIBLE_CHANGE_ROTATION = new BigDecimal(1.0f).divide(new BigDecimal("500")).floatValue();

    public static final float MIN_VISIBLE_CHANGE_FRACTION = new BigDecimal(1.0f).divide(new BigDecimal("10")).floatValue();

    public static final float MIN_VISIBLE_CHANGE_DEFAULT = new BigDecimal(1.0f).divide(new BigDecimal("1000")).floatValue();

    public AnimationUpdateListener listener;

    public float minValue = Float.MAX_VALUE;

    public float maxValue = -Float.MAX_VALUE;

    public long duration = 300L;

    public PhysicsModel model;

    public final FloatProperty property;

    public float valueThreshold;

    public PhysicsAnimation(FloatProperty property, PhysicsModel model) {
        this.model = model;
        this.property = property;
        // Scale gets 0.1, drawable alpha 1/256, the three rotations 1/500, and any other property
        // 1.0.
        if (property == FloatProperties.SCALE_X || property == FloatProperties.SCALE_Y) {
            this.valueThreshold = MIN_VISIBLE_CHANGE_FRACTION;
        } else if (property == FloatProperties.DRAWABLE_ALPHA_COMPAT) {
            this.valueThreshold = MIN_VISIBLE_CHANGE_ALPHA;
        } else if (property == FloatProperties.ROTATION || property == FloatProperties.ROTATION_X || property == FloatProperties.ROTATION_Y) {
            this.valueThreshold = MIN_VISIBLE_CHANGE_ROTATION;
        } else {
            this.valueThreshold = 1.0f;
        }
    }

    /**
     * Wraps a plain value holder as the animated property, which gets the finest threshold,
     * 1/1000.
     */
    public PhysicsAnimation(ValueProvider valueHolder, PhysicsModel model) {
        this.model = model;
        this.property = new FloatValueHolderImpl(this, "FloatValueHolder", valueHolder);
        this.valueThreshold = MIN_VISIBLE_CHANGE_DEFAULT;
    }

    public float getValueRange() {
        return Math.abs(getModel().getEndPosition() - getModel().getStartPosition());
    }

    public float getDuration() {
        return getModel().getEstimatedDuration();
    }

    public float getEndValue() {
        return getModel().getEndPosition();
    }

    public final PhysicsModel getModel() {
        return this.model;
    }

    public final float getScaledValueThreshold() {
        // Three quarters of the threshold, so the 0.1 used for scale becomes 0.075.
        return this.valueThreshold * 0.75f;
    }

    public PhysicsAnimation setModel(PhysicsModel model) {
        this.model = model;
        return this;
    }

    public float getInterpolation(float x) {
        // x is scaled by the estimated duration and divided by 1000, so with a duration of 400 a
        // fraction of 0.5 reads the model at time 0.2.
        float interpolatedFraction = x * getDuration();
        float time = interpolatedFraction / 1000.0f;
        float position = getModel().getPosition(time);
        if (this.listener != null) {
            float velocity = getModel().getVelocity(time);
            float acceleration = getModel().getAcceleration(time);
            this.listener.onAnimationUpdate(time, position, velocity, acceleration);
        }
        // With start 0 and end 200, a position of 50 returns 0.25.
        return position / getValueRange();
    }
}
