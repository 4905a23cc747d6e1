/*
 * Base for Jackson JavaType whose canonical name comes from cachedName when set and from
 * computeName() otherwise. copyFrom takes another type's value and type handlers and returns this
 * for chaining.
 */
package unnamed;

import org.codehaus.jackson.type.JavaType;

public abstract class LazyNamedType extends JavaType
{
    /**
     * Name returned instead of a computed one, when set.
     */
    private volatile String cachedName;

    protected LazyNamedType(Class<?> cls, int flags) {
        super(cls, flags);
    }

    @Override
    public final String toCanonical()
    {
        String n = cachedName;
        return (n == null) ? computeName() : n;
    }

    protected abstract String computeName();

    protected final JavaType copyFrom(JavaType src)
    {
        _valueHandler = src.getValueHandler();
        _typeHandler = src.getTypeHandler();
        return this;
    }
}
