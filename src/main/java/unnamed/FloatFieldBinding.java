/*
 * Adapts a Float-typed animation Property into a typed applyFloat call that subclasses implement.
 */
package unnamed;

public abstract class FloatFieldBinding<T> extends com.nineoldandroids.util.Property {

    public FloatFieldBinding(String propertyName) {
        super(Float.class, propertyName);
    }

    @Override
    public final void set(Object parentObject, Object fieldValue) {
        // Unboxing here throws on a null value.
        applyFloat((T) parentObject, ((Float) fieldValue).floatValue());
    }

    public abstract void applyFloat(T parentObject, float value);
}
