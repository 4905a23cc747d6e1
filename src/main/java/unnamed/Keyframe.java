/*
 * A keyframe pairs a point on an animation timeline (the fraction) with a value, an optional
 * interpolator and a flag that tells whether a value has been set. The factory methods choose the
 * float or the object subclass. Each subclass keeps its value in its own field, records the
 * value's type, and copies itself by building a new keyframe with the same fraction, value and
 * interpolator. Both copy and clone go through that same duplicate step.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class Keyframe implements Cloneable {

    /**
     * These package-private fields are set directly by the nested subclasses' constructors and can
     * be read by other classes in the package.
     */
    float fraction;
    Class valueType;
    private Interpolator interpolator = null;
    /**
     * Stays false until a value is stored; the no-argument float constructor leaves it false, so a
     * default 0 can be told apart from a 0 that was set on purpose.
     */
    boolean valueSet = false;

    public static Keyframe ofFloat(float timePercent, float value) {
        return new FloatKeyframe(timePercent, value);
    }

    public static Keyframe ofObject(float timePercent, Object value) {
        return new ObjectKeyframe(timePercent, value);
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public final Interpolator getInterpolator() {
        return interpolator;
    }

    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public abstract Keyframe copy();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    static final class FloatKeyframe extends Keyframe {

        float floatValue;

        FloatKeyframe(float fraction, float value) {
            this.fraction = fraction;
            this.floatValue = value;
            valueType = float.class;
            valueSet = true;
        }

        FloatKeyframe() {
            this.fraction = 0;
            valueType = float.class;
        }

        @Override
        public final Object getValue() {
            return floatValue;
        }

        @Override
        public final void setValue(Object o) {
            // Accepts only an exact Float; null, Double or Integer arguments are ignored, and the
            // old value and flag stay as they were.
            if (o != null && o.getClass() == Float.class) {
                floatValue = (Float) o;
                valueSet = true;
            }
        }

        @Override
        public final Keyframe copy() {
            return duplicate();
        }

        private FloatKeyframe duplicate() {
            // The copy shares the same interpolator instance as the original.
            FloatKeyframe kf = new FloatKeyframe(fraction, floatValue);
            kf.setInterpolator(getInterpolator());
            return kf;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return duplicate();
        }
    }

    static final class ObjectKeyframe extends Keyframe {

        private Object value;

        ObjectKeyframe(float fraction, Object value) {
            this.fraction = fraction;
            this.value = value;
            // A null value counts as unset and gives Object.class as the type; otherwise the type
            // is the value's runtime class, so a String value gives String.class.
            valueSet = (value != null);
            valueType = valueSet ? value.getClass() : Object.class;
        }

        @Override
        public final Object getValue() {
            return value;
        }

        @Override
        public final void setValue(Object value) {
            this.value = value;
            // Only the flag changes here; valueType keeps whatever the constructor chose.
            valueSet = (value != null);
        }

        @Override
        public final Keyframe copy() {
            return duplicate();
        }

        private ObjectKeyframe duplicate() {
            // Passes the same value reference, so the original and the copy share one value
            // object.
            ObjectKeyframe kf = new ObjectKeyframe(fraction, this.value);
            kf.setInterpolator(getInterpolator());
            return kf;
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return duplicate();
        }
    }
}
