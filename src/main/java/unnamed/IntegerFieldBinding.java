/*
 * Adapts an Integer-typed animation Property so subclasses receive the target and an unboxed int.
 */
package unnamed;

public abstract class IntegerFieldBinding<T> extends com.nineoldandroids.util.Property {

    public IntegerFieldBinding(String name) {
        super(Integer.class, name);
    }

	@Override
	public final void set(Object parent, Object value) {
		final Integer integerValue = (Integer) value;
		// Auto-unboxing here throws on a null value.
		applyInt((T) parent, integerValue);
	}

	public abstract void applyInt(T parentObject, int value);

}
