/*
 * Pairs a class with an optional name, where equality and hashing depend on the class alone and
 * the name is carried along for display.
 */
package unnamed;

public final class NamedType {
    private int hash;
    private Class<?> type;
    private String name;

    public NamedType(Class<?> type, String name) {
        this.type = type;
        // The hash comes from the class name, so equal instances, which hold the same Class
        // object, always share it.
        this.hash = type.getName().hashCode();
        this.setName(name);
    }

    public final Class<?> getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        // A zero-length name is stored as null, so hasName is false for it just as for null.
        this.name = name != null && name.length() != 0?name:null;
    }

    public final boolean hasName() {
        return this.name != null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o.getClass() != this.getClass()) {
            return false;
        } else {
            NamedType other = (NamedType) o;
            // Names are ignored: two instances for the same class with different names are equal.
            return this.type == other.type;
        }
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[NamedType, class ").append(this.type.getName()).append(", name: ");
        sb.append(name == null?"null":"\'" + name + "\'");
        sb.append("]");
        return sb.toString();
    }
}
