/*
 * Evaluates a float animation value for a fraction from an ordered list of float keyframes, and
 * copies itself keyframe by keyframe. With exactly two keyframes, it uses a cached start, end and
 * delta with the set's interpolator. Otherwise the fraction picks a pair of neighbouring
 * keyframes, the later keyframe's interpolator reshapes it, and the value is interpolated linearly
 * or by the evaluator. Fractions at or below 0 and at or above 1 extrapolate from the first or
 * last pair.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

final class FloatKeyframeSet extends KeyframeSet {


    public FloatKeyframeSet(Keyframe.FloatKeyframe... keyframes) {
        super((Keyframe[]) keyframes);
    }


    public final float evaluate2(float fraction) {
        if (this.count == 2) {
            // Start, end and delta are read from the keyframes on the first call only and reused
            // afterwards, so this path does not reread keyframe values. A copy starts with
            // firstCall true and computes its own.
            if (this.firstCall) {
                this.firstCall = false;
                this.startValue = ((Keyframe.FloatKeyframe) this.keyframes.get(0)).floatValue;
                this.endValue = ((Keyframe.FloatKeyframe) this.keyframes.get(1)).floatValue;
                this.delta = this.endValue - this.startValue;
            }
            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }
            // Without an evaluator the result is start + delta * fraction. For example, start 10,
            // end 30 and fraction 0.25 give 15.
            return this.evaluator == null ? this.startValue + (this.delta * fraction) : ((Number) this.evaluator.interpolate(fraction, Float.valueOf(this.startValue), Float.valueOf(this.endValue))).floatValue();
        } else if (fraction <= 0.0f) {
            Keyframe.FloatKeyframe prevKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(0);
            Keyframe.FloatKeyframe nextKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(1);
            float prevValue = prevKeyframe.floatValue;
            float nextValue = nextKeyframe.floatValue;
            float prevFraction = prevKeyframe.fraction;
            float nextFraction = nextKeyframe.fraction;
            Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            // The interval fraction can fall below zero here, which extrapolates past the first
            // keyframe. Take keyframes at 0 and 0.5 with values 0 and 10, no interpolator and
            // fraction -0.1: the interval fraction is -0.2 and the value is -2.
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (this.evaluator == null) {
                return ((nextValue - prevValue) * intervalFraction) + prevValue;
            }
            return ((Number) this.evaluator.interpolate(intervalFraction, Float.valueOf(prevValue), Float.valueOf(nextValue))).floatValue();
        } else if (fraction >= 1.0f) {
            Keyframe.FloatKeyframe prevKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(this.count - 2);
            Keyframe.FloatKeyframe nextKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(this.count - 1);
            float prevValue = prevKeyframe.floatValue;
            float nextValue = nextKeyframe.floatValue;
            float prevFraction = prevKeyframe.fraction;
            float nextFraction = nextKeyframe.fraction;
            Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (this.evaluator == null) {
                return ((nextValue - prevValue) * intervalFraction) + prevValue;
            }
            return ((Number) this.evaluator.interpolate(intervalFraction, Float.valueOf(prevValue), Float.valueOf(nextValue))).floatValue();
        } else {
            Keyframe prevKeyframe = this.keyframes.get(0);
            // Walks forward to the first keyframe whose fraction is above the given one, carrying
            // the previous keyframe along. For keyframes at 0, 0.5 and 1 valued 0, 10 and 20,
            // fraction 0.75 stops at index 2 with interval fraction 0.5 and value 15.
            for (int i = 1; i < this.count; i++) {
                Keyframe nextKeyframe = this.keyframes.get(i);
                if (fraction < nextKeyframe.fraction) {
                    Interpolator interpolator = nextKeyframe.getInterpolator();
                    if (interpolator != null) {
                        fraction = interpolator.getInterpolation(fraction);
                    }
                    float intervalFraction = (fraction - prevKeyframe.fraction) / (nextKeyframe.fraction - prevKeyframe.fraction);
                    float prevValue = ((Keyframe.FloatKeyframe) prevKeyframe).floatValue;
                    float nextValue = ((Keyframe.FloatKeyframe) nextKeyframe).floatValue;
                    if (this.evaluator == null) {
                        return ((nextValue - prevValue) * intervalFraction) + prevValue;
                    }
                    return ((Number) this.evaluator.interpolate(intervalFraction, Float.valueOf(prevValue), Float.valueOf(nextValue))).floatValue();
                }
                prevKeyframe = nextKeyframe;
            }
            // Reached only when no keyframe fraction exceeds the given one, so the last keyframe's
            // value is returned as is.
            return ((Number) this.keyframes.get(this.count - 1).getValue()).floatValue();
        }
    }

    @Override
    public final Object evaluate(float fraction) {
        return Float.valueOf(evaluate2(fraction));
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Returns a new set built from copied keyframes rather than a field-by-field clone.
        return copyKeyframes();
    }

    @Override
    public final KeyframeSet deepCopy() {
        return copyKeyframes();
    }

    private FloatKeyframeSet copyKeyframes() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int count = this.keyframes.size();
        Keyframe.FloatKeyframe[] newKeyframes = new Keyframe.FloatKeyframe[count];
        for (int i = 0; i < count; i++) {
            newKeyframes[i] = (Keyframe.FloatKeyframe) keyframes.get(i).copy();
        }
        return new FloatKeyframeSet(newKeyframes);
    }

    private float startValue;
    private float endValue;
    private float delta;
    private boolean firstCall = true;
}
