/*
 * Wraps a reflection Type as a node holding its raw class and, when generic, its
 * ParameterizedType, plus parent and child links that callers set to chain nodes into a type
 * hierarchy.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class HierarchicType {
    private HierarchicType child;
    private ParameterizedType parameterizedType;
    private Class<?> rawClass;
    private Type type;
    private HierarchicType parent;

    /**
     * Only a Class or a ParameterizedType is accepted; anything else, such as a TypeVariable or
     * GenericArrayType, throws IllegalArgumentException naming the Type's implementation class.
     */
    public HierarchicType(Type type) {
        this.type = type;
        if (type instanceof Class) {
            this.rawClass = (Class<?>) this.type;
            this.parameterizedType = null;
        } else if (type instanceof ParameterizedType) {
            this.parameterizedType = (ParameterizedType) this.type;
            // Example: List<String> gives rawClass List and keeps the ParameterizedType, while
            // String.class gives rawClass String with parameterizedType null.
            this.rawClass = (Class<?>) this.parameterizedType.getRawType();
        } else {
            throw new IllegalArgumentException("Type " + type.getClass().getName() + " can not be used to construct HierarchicType");
        }
    }

    public final void setParent(HierarchicType parent) {
        this.parent = parent;
    }

    public final HierarchicType getParent() {
        return this.parent;
    }

    public final void setChild(HierarchicType child) {
        this.child = child;
    }

    public final boolean isParameterized() {
        return this.parameterizedType != null;
    }

    public final ParameterizedType getParameterizedType() {
        return this.parameterizedType;
    }

    public final Class<?> getRawClass() {
        return this.rawClass;
    }

    @Override
    public final String toString() {
        return this.parameterizedType != null?this.parameterizedType.toString():this.rawClass.getName();
    }
}
