/*
 * Builds one of two lookup tables from a collection of named types. One maps a class name to a
 * type id, for writing; the other maps a type id to a resolved type, for reading. The create
 * factory is the only way to construct an instance, and it fills exactly one table. encodeId reads
 * the first table and resolveType reads the second. A type without an explicit name gets its class
 * name after the last dot as its id.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;

/**
 * Maps classes to type ids, or type ids back to types, based on a collection of {@link NamedType}s.
 */
final public class TypeIdResolver extends AbstractBeanHandler {
    private HashMap<String, String> nameByClass;
    private HashMap<String, DeserializationConfig2> typeById;

    private TypeIdResolver(DeserializationConfig2 baseType, HashMap<String, String> nameByClass, HashMap<String, DeserializationConfig2> typeById) {
        super(baseType);
        this.nameByClass = nameByClass;
        this.typeById = typeById;
    }

    public static TypeIdResolver create(DeserializationConfig2 base, Collection<NamedType> namedTypes, boolean pairByName, boolean pairById) {
        // exactly one of the two mappings is built
        if (pairByName == pairById)
            throw new IllegalArgumentException();

        HashMap<String, String> nameMap = pairByName ? new HashMap<String, String>() : null;
        HashMap<String, DeserializationConfig2> idMap = pairById ? new HashMap<String, DeserializationConfig2>() : null;

        if (namedTypes != null) {
            for (NamedType namedType : namedTypes) {
                Class clazz = namedType.getType();

                // For example, an unnamed type a.b.Cat gets the id "Cat".
                String typeName = namedType.hasName() ? namedType.getName() : simpleClassName(clazz);
                if (pairByName) {
                    nameMap.put(clazz.getName(), typeName);
                }

                if (pairById) {
                    DeserializationConfig2 existingType = idMap.get(typeName);
                    // When two types share an id, the later type replaces the stored one unless it
                    // is a supertype of it, so the more specific type is kept. For example, Animal
                    // then Cat keeps Cat, and Cat then Animal also keeps Cat; for unrelated types
                    // the later one wins.
                    if (existingType == null || !clazz.isAssignableFrom(existingType.getRawClass())) {
                        idMap.put(typeName, TypeFactory.fromType((Type) clazz));
                    }
                }
            }
        }

        return new TypeIdResolver(base, nameMap, idMap);
    }

    @Override
    public final String encodeId(Object pojo) {
        Class clazz = pojo.getClass();
        String name = nameByClass.get(clazz.getName());

        // A class missing from the table still gets an id from its short class name.
        return name == null ? simpleClassName(clazz) : name;
    }

    @Override
    public final DeserializationConfig2 resolveType(String id) throws IllegalArgumentException {
        // An unknown id returns null rather than throwing.
        return typeById.get(id);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(getClass().getName());
        // Only the id-to-type table appears in the text.
        sb.append("; id-to-type=").append(typeById);

        return sb.append(']').toString();
    }

    /**
     * Strips the package but keeps nested-class suffixes, so a.b.Outer$Inner gives "Outer$Inner"
     * and a class with no package is returned unchanged.
     */
    private static String simpleClassName(Class<?> clazz) {
        String cn = clazz.getName();
        int ix = cn.lastIndexOf('.');
        return (ix < 0) ? cn : cn.substring(ix+1);
    }
}
