/*
 * Maps an animation fraction to a value. It finds the pair of keyframes around the fraction,
 * rescales the fraction into that interval, and has the evaluator blend the two keyframe values.
 * If the later keyframe has an interpolator, it reshapes the fraction first. The constructor does
 * not set the evaluator, so it must be assigned before evaluate is called.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

class KeyframeSet {
    TypeEvaluator evaluator;

    int count;

    ArrayList<Keyframe> keyframes;

    private Keyframe firstKeyframe;
    private Keyframe lastKeyframe;
    Interpolator interpolator;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * An empty argument list makes get(0) throw. count is fixed here and does not follow later
     * changes to the list.
     */
    public KeyframeSet(Keyframe... keyframes) {
        this.count = keyframes.length;
        this.keyframes = new ArrayList<Keyframe>();
        this.keyframes.addAll(Arrays.asList(keyframes));

        this.firstKeyframe = this.keyframes.get(0);
        this.lastKeyframe = this.keyframes.get(this.count-1);
        this.interpolator = lastKeyframe.getInterpolator();
    }

    /**
     * The copy is built from each keyframe's copy() and gets no evaluator, so one must be assigned
     * again.
     */
    public KeyframeSet deepCopy() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        Keyframe[] newKeyframes = new Keyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = keyframes.get(i).copy();
        }
        return new KeyframeSet(newKeyframes);
    }

    public Object evaluate(float fraction) {
        // With two keyframes, the interpolated fraction goes to the evaluator without rescaling by
        // the keyframe fractions.
        if (this.count == 2) {
            float intervalFraction = fraction;
            if (interpolator != null) {
                intervalFraction = interpolator.getInterpolation(fraction);
            }
            return evaluator.interpolate(intervalFraction,
                    this.firstKeyframe.getValue(), this.lastKeyframe.getValue());
        }
        // At or below 0, the first interval is extended; keyframes at 0, 0.5 and 1 with fraction
        // -0.1 and no interpolator give -0.1 / 0.5 = -0.2.
        if (fraction <= 0f) {
            final Keyframe nextKeyframe = keyframes.get(1);
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float prevFraction = this.firstKeyframe.fraction;
            float intervalFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction);
            return evaluator.interpolate(intervalFraction,
                    this.firstKeyframe.getValue(), nextKeyframe.getValue());
        } else if (fraction >= 1f) {
            final Keyframe prevKeyframe = keyframes.get(this.count - 2);
            final Interpolator interpolator = this.lastKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float prevFraction = prevKeyframe.fraction;
            float intervalFraction = (fraction - prevFraction) / (this.lastKeyframe.fraction - prevFraction);
            return evaluator.interpolate(intervalFraction,
                    prevKeyframe.getValue(), this.lastKeyframe.getValue());
        }

        Keyframe prevKeyframe = this.firstKeyframe;
        // The first keyframe whose fraction exceeds the input closes the interval; keyframes at 0,
        // 0.4 and 1 with fraction 0.7 give (0.7 - 0.4) / 0.6 = 0.5.
        for (int i = 1; i < this.count; ++i) {
            Keyframe nextKeyframe = keyframes.get(i);
            if (fraction < nextKeyframe.fraction) {
                final Interpolator interpolator = nextKeyframe.getInterpolator();
                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                final float prevFraction = prevKeyframe.fraction;
                float intervalFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction);
                return evaluator.interpolate(intervalFraction,
                        prevKeyframe.getValue(), nextKeyframe.getValue());
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached only when every keyframe fraction is at or below the input.
        return this.lastKeyframe.getValue();
    }

    @Override
    public String toString() {
        String returnVal = " ";
        for (int i = 0; i < this.count; ++i) {
            returnVal += keyframes.get(i).getValue() + "  ";
        }
        return returnVal;
    }
}
