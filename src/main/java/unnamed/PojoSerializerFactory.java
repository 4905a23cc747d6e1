/*
 * Builds serializers for arbitrary Java types by trying sources in a fixed order. First it tries a
 * serializer found from the class's annotations, then the registry's serializer entries, then the
 * base factory's basic and container serializers, and last a bean serializer built from the type's
 * visible getters and fields. Bean assembly collects properties, drops those whose types or names
 * are marked ignorable, reorders them if asked, attaches an any-getter and per-view filtered
 * writers, and then builds. A type that none of these sources handles, and that is not treated as
 * a bean, falls back to the base factory's default serializer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.SerializationConfig;

public final class PojoSerializerFactory extends BaseSerializerFactory {

    /**
     * Holds two arrays that start as the shared empty arrays; with the private constructor and no
     * setters here, the registry this factory builds reports no modifiers and yields no entries.
     */
    public static final class SerializerModifierRegistry extends org.codehaus.jackson.map.f.a {

        private static org.codehaus.jackson.map.e[] EMPTY_SERIALIZERS = new org.codehaus.jackson.map.e[0];
        private static BeanSerializerModifier[] EMPTY_MODIFIERS = new BeanSerializerModifier[0];

        private org.codehaus.jackson.map.e[] serializers = EMPTY_SERIALIZERS;
        private BeanSerializerModifier[] beanModifiers = EMPTY_MODIFIERS;

        private SerializerModifierRegistry() {
        }

        /**
         * True only when at least one bean modifier is held; createSerializer checks this before
         * each modifier loop.
         */
        @Override
        public final boolean a() {
            return beanModifiers.length > 0;
        }

        @Override
        public final Iterable<org.codehaus.jackson.map.e> b() {
            return org.codehaus.jackson.map.util.a.b(serializers);
        }

        @Override
        public final Iterable<BeanSerializerModifier> c() {
            return org.codehaus.jackson.map.util.a.b(beanModifiers);
        }
    }


    /**
     * The constructor is private, so this is the only instance of the factory.
     */
    public static final PojoSerializerFactory INSTANCE = new PojoSerializerFactory();

    private org.codehaus.jackson.map.f.a modifiers = new SerializerModifierRegistry();


    private PojoSerializerFactory() {
    }

    @Override
    public final org.codehaus.jackson.map.d<Object> createSerializer(
            SerializationConfig config, DeserializationConfig2 type, org.codehaus.jackson.map.g provider) {
        // Every later step reads from this description of the type's class, its annotations and
        // its accessors.
        BeanDescription beanDesc = (BeanDescription)config.a(type);

        org.codehaus.jackson.map.d<?> serializer = findSerializerFromAnnotation(config, beanDesc.getClassInfo());
        if (serializer == null) {
            org.codehaus.jackson.map.d<?> custom = null;
            // The first non-null result wins; later entries are not consulted.
            for (org.codehaus.jackson.map.e modifier : this.modifiers.b()) {
                custom = modifier.a();
                if (custom != null) {
                    break;
                }
            }
            // A non-null custom result is used as it is; otherwise the base factory's basic
            // serializers are tried, and containers only when that also gives null.
            serializer = custom == null ? super.createBasicSerializer(type, config, beanDesc, provider) : custom;
            if (serializer == null) {
                serializer = super.createContainerSerializer(type, config, beanDesc, provider);
                if (serializer == null) {
                    boolean isPojo = true;
                    Class<?> raw = type.getRawClass();
                    // A type that either utility check flags is not built as a bean; it goes on to
                    // the default-serializer fallback below.
                    if (org.codehaus.jackson.map.util.e.a(raw) != null) {
                        isPojo = false;
                    } else if (org.codehaus.jackson.map.util.e.c(raw)) {
                        isPojo = false;
                    }
                    if (!isPojo) {
                        serializer = null;
                    } else if (beanDesc.getBeanClass() == Object.class) {
                        // Object.class is rejected outright, so it never reaches the
                        // default-serializer fallback.
                        throw new IllegalArgumentException("Can not create bean serializer for Object.class");
                    } else {
                        BeanSerializerBuilder builder = new BeanSerializerBuilder(beanDesc);
                        List<BeanPropertyWriter> props = findBeanProperties(config, beanDesc);
                        BeanDescriptor anyGetter = beanDesc.getAnyGetter();
                        if (this.modifiers.a()) {
                            if (props == null) props = new ArrayList<BeanPropertyWriter>();
                            for (BeanSerializerModifier b : this.modifiers.c()) {
                            }
                        }
                        // With no properties, an any-getter alone is enough for a bean serializer
                        // with an empty property list; otherwise building is skipped, and the
                        // result is a dummy serializer if empty beans are allowed, or else the
                        // default fallback below.
                        if (props == null || props.size() == 0) {
                            if (anyGetter != null) {
                                props = Collections.emptyList();
                            } else {
                                if (beanDesc.isEmptyAllowed()) {
                                    serializer = builder.createDummy();
                                }
                                // nothing to write: skip building the bean serializer
                                props = null;
                            }
                        } else {
                            // Names that the class lists as ignored are removed first, so sorting
                            // only sees the properties that remain.
                            props = removeIgnoredProperties(config, beanDesc, props);
                            List<String> ignored = beanDesc.getIgnoredPropertyNames();
                            AnnotationIntrospector intr = config.a();
                            Annotated ac = beanDesc.getClassInfo();
                            String[] propertyOrder = intr.h(ac);
                            Boolean alpha = intr.i(ac);
                            // A missing alphabetic setting is treated as false, which keeps
                            // discovery order.
                            boolean sort = (alpha == null) ? false : alpha.booleanValue();
                            // Sorting is skipped entirely when there is no alphabetic flag, no
                            // ignored name and no explicit order, so discovery order is kept.
                            if (sort || !ignored.isEmpty() || propertyOrder != null) {
                                props = sortProperties(props, ignored, propertyOrder, sort);
                            }
                        }
                        if (props != null) {
                            if (this.modifiers.a()) {
                                for (BeanSerializerModifier b : this.modifiers.c()) {
                                }
                            }
                            builder.setProperties(props);
                            builder.setFilterId(config.a().e(beanDesc.getClassInfo()));
                            if (anyGetter != null) {
                                // The any-getter's type is resolved against the bean class, and
                                // its content type chooses the serializer passed into the writer.
                                DeserializationConfig2 t = anyGetter.resolveType(beanDesc.getAnnotatedClass());
                                builder.setAnyGetter(new AnyGetterWriter(anyGetter, ValueSerializer.create(null, t,
                                        config.b(SerializationConfig.Feature.USE_STATIC_TYPING), findSerializer(config, t.getContentType(), provider), provider)));
                            }
                            // Must run after setProperties, because it reads the builder's
                            // property list back.
                            applyViewFilters(config, builder);
                            if (this.modifiers.a()) {
                                for (BeanSerializerModifier modifier : this.modifiers.c()) {
                                }
                            }
                            serializer = builder.build();
                        }
                        if (this.modifiers.a()) {
                            for (BeanSerializerModifier modifier : this.modifiers.c()) {
                            }
                        }
                    }
                    if (serializer == null) {
                        serializer = super.createDefaultSerializer(config, type, beanDesc, provider);
                    }
                }
            }
        }
        return (org.codehaus.jackson.map.d<Object>) serializer;
    }

    /**
     * Returns null rather than an empty list when no getter or field remains after filtering.
     */
    private List<BeanPropertyWriter> findBeanProperties(
            SerializationConfig config, BeanDescription beanDesc) {
        VisibilityChecker anyVisibilityChecker = config.d();

        // Each disabled auto-detect feature switches off visibility for that accessor kind before
        // the introspector adjusts the checker for this class.
        if (!config.b(SerializationConfig.Feature.AUTO_DETECT_GETTERS)) {
            anyVisibilityChecker = anyVisibilityChecker.withGetterVisibility(JsonAutoDetect.Visibility.NONE);
        }
        if (!config.b(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS)) {
            anyVisibilityChecker = anyVisibilityChecker.withIsGetterVisibility(JsonAutoDetect.Visibility.NONE);
        }
        if (!config.b(SerializationConfig.Feature.AUTO_DETECT_FIELDS)) {
            anyVisibilityChecker = anyVisibilityChecker.withFieldVisibility(JsonAutoDetect.Visibility.NONE);
        }

        final AnnotationIntrospector intr = config.a();
        final Annotated ac = beanDesc.getClassInfo();
        final VisibilityChecker visibilityChecker = intr.a(ac, anyVisibilityChecker);
        final LinkedHashMap<String, BeanDescriptor> fielders =
                beanDesc.collectGetters(visibilityChecker, null);
        final LinkedHashMap<String, AnnotatedField> fields =
                beanDesc.collectFields(visibilityChecker, fielders.keySet(), true);
        removeIgnorableTypes(config, fielders);
        removeIgnorableTypes(config, fields);

        final List<BeanPropertyWriter> props;
        if (fielders.isEmpty() && fields.isEmpty()) {
            props = null;
        } else {
            final org.codehaus.jackson.map.j ts = null;
            final boolean staticTyping = checkTypeInfo(config, beanDesc, ts);
            final PropertyBuilder pb = new PropertyBuilder(config, beanDesc);
            props = new ArrayList<BeanPropertyWriter>(fielders.size());
            final AnnotatedClass ac2 = beanDesc.getAnnotatedClass();
            // Fields are added before getters, so field-backed properties come before getter
            // properties in the unsorted order.
            for (Map.Entry<String, AnnotatedField> en : fields.entrySet()) {
                AnnotatedField af = en.getValue();
                AnnotationIntrospector.ReferenceProperty prop = intr.a((AnnotatedMember) af);
                if ((prop == null) || !prop.c()) {
                    props.add(buildProperty(config, ac2, pb, staticTyping, en.getKey(), af));
                }
            }
            for (Map.Entry<String, BeanDescriptor> en : fielders.entrySet()) {
                BeanDescriptor af = en.getValue();
                AnnotationIntrospector.ReferenceProperty prop = intr.a((AnnotatedMember) af);
                if ((prop == null) || !prop.c()) {
                    props.add(buildProperty(config, ac2, pb, staticTyping, en.getKey(), af));
                }
            }
        }
        return props;
    }

    private static List<BeanPropertyWriter> removeIgnoredProperties(SerializationConfig config,
            BeanDescription beanDesc, List<BeanPropertyWriter> props) {
        final String[] ignored =
                config.a().b(beanDesc.getClassInfo());
        // An absent or empty ignore list leaves the list untouched; in both cases the same list
        // object is returned, changed in place when names were removed.
        if (ignored != null && ignored.length > 0) {
            HashSet<String> ignoredSet = org.codehaus.jackson.map.util.a.a(ignored);
            Iterator<BeanPropertyWriter> it = props.iterator();
            while (it.hasNext()) {
                BeanPropertyWriter writer = it.next();
                if (ignoredSet.contains(writer.getName())) {
                    it.remove();
                }
            }
        }
        return props;
    }

    /**
     * With default view inclusion on, the filtered array matches the property list index for
     * index, and properties without views fill their own slots; the array is set only when at
     * least one property declares views. With it off, only properties that declare views get a
     * filtered writer, and the filtered array is always set, even when it is empty.
     */
    private static void applyViewFilters(SerializationConfig config, BeanSerializerBuilder builder) {
        final List<BeanPropertyWriter> bpWriters = builder.getProperties();
        if (config.b(SerializationConfig.Feature.DEFAULT_VIEW_INCLUSION)) {
            final int size = bpWriters.size();
            BeanPropertyWriter[] filtered = null;
            for (int index = 0; index < size; index++) {
                final BeanPropertyWriter bpw = bpWriters.get(index);
                final Class<?>[] views = bpw.getViews();
                if (views != null) {
                    if (filtered == null) {
                        // Allocated only when the first property with views is met, so a bean
                        // without view annotations never sets filtered properties in this branch.
                        filtered = new BeanPropertyWriter[bpWriters.size()];
                    }
                    filtered[index] = ViewFilters.filter(bpw, views);
                }
            }
            if (filtered != null) {
                for (int index = 0; index < size; index++) {
                    if (filtered[index] == null) {
                        filtered[index] = bpWriters.get(index);
                    }
                }
                builder.setFilteredProperties(filtered);
            }

        } else {
            final ArrayList<BeanPropertyWriter> list = new ArrayList<BeanPropertyWriter>(bpWriters.size());
            for (BeanPropertyWriter bpw : bpWriters) {
                final Class<?>[] views = bpw.getViews();
                if (views != null) {
                    list.add(ViewFilters.filter(bpw, views));
                }
            }
            builder.setFilteredProperties(
                    list.toArray(new BeanPropertyWriter[list.size()]));
        }
    }

    /**
     * Caches the decision for each raw class, so each distinct type is looked up once even when
     * many properties share it; a null answer from the introspector counts as not ignored.
     */
    private static <T extends AnnotatedMember> void removeIgnorableTypes(SerializationConfig config, Map<String, T> props) {
        if (!props.isEmpty()) {
            AnnotationIntrospector intr = config.a();
            Iterator<Map.Entry<String, T>> it = props.entrySet().iterator();
            HashMap<Class<?>, Boolean> ignores = new HashMap<Class<?>, Boolean>();
            while (it.hasNext()) {
                Map.Entry<String, T> entry = it.next();
                Class<?> raw = entry.getValue().getRawType();
                Boolean result = ignores.get(raw);
                if (result == null) {
                    BeanDescription desc = (BeanDescription) config.b(raw);
                    result = intr.d(desc.getClassInfo());
                    if (result == null) {
                        result = Boolean.FALSE;
                    }
                    ignores.put(raw, result);
                }
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being traversed.
                if (result) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Resolves the accessor's type against the bean class, then chooses the value serializer: a
     * type serializer from the introspector when one applies, otherwise a normal lookup. Arrays,
     * collections and maps also get a content serializer for their element type, chosen the same
     * way.
     */
    private BeanPropertyWriter buildProperty(SerializationConfig config, AnnotatedClass ac, PropertyBuilder pb,
                                             boolean staticTyping, String name, AnnotatedMember accessor) {
        if (config.b(SerializationConfig.Feature.CAN_OVERRIDE_ACCESS_MODIFIERS)) {
            org.codehaus.jackson.map.util.e.a(accessor.getMember());
        }
        final DeserializationConfig2 type = accessor.resolveType(ac);
        final org.codehaus.jackson.map.g.a property = new org.codehaus.jackson.map.g.a(name, type, pb.getConfig(), accessor);
        final org.codehaus.jackson.map.d<Object> ser = findSerializerFromAnnotation(config, accessor);
        org.codehaus.jackson.map.j contentSer = null;
        final Class<?> rawType = type.getRawClass();
        if (rawType.isArray()
                || Collection.class.isAssignableFrom(rawType)
                || Map.class.isAssignableFrom(rawType)) {
            DeserializationConfig2 contentType = type.getContentType();
            AnnotationIntrospector intr = config.a();
            TypeSerializer contentTypeSer = intr.b(accessor, type);
            if (contentTypeSer == null) {
                contentSer = findSerializer(config, contentType, property);
            } else {
                contentSer = contentTypeSer.forProperty(contentType, config.e().a(accessor, config, intr), property);
            }
        }
        final AnnotationIntrospector intr = config.a();
        final TypeSerializer typeSerializer = intr.a(accessor, type);
        final org.codehaus.jackson.map.j ser2;
        if (typeSerializer != null) {
            ser2 = typeSerializer.forProperty(type, config.e().a(accessor, config, intr), property);
        } else {
            ser2 = findSerializer(config, type, property);
        }
        BeanPropertyWriter bpw = pb.buildWriter(name, type, ser, ser2, contentSer, accessor, staticTyping);
        bpw.setAnnotation(config.a().e(accessor));
        return bpw;
    }

    /**
     * Builds the order in three passes: first names from the explicit order, then names from the
     * ignored list, then all the rest in the map's order. For example, properties b, a, c with
     * order [c] and alpha set give c, a, b.
     */
    private static List<BeanPropertyWriter> sortProperties(List<BeanPropertyWriter> allProps,
                                                           List<String> ignored, String[] propertyOrder, boolean alpha) {
        Map<String, BeanPropertyWriter> all;
        final int size = allProps.size();
        if (alpha) {
            all = new TreeMap<String, BeanPropertyWriter>();
        } else {
            // A capacity of twice the count keeps the map below the default 0.75 load factor, so
            // it never rehashes while being filled.
            all = new LinkedHashMap<String, BeanPropertyWriter>(size * 2);
        }
        for (BeanPropertyWriter prop : allProps) {
            all.put(prop.getName(), prop);
        }
        Map<String, BeanPropertyWriter> ordered = new LinkedHashMap<String, BeanPropertyWriter>(size * 2);
        if (propertyOrder != null) {
            for (String name : propertyOrder) {
                BeanPropertyWriter w = all.get(name);
                // Names in the order list that match no property are skipped without error.
                if (w != null) {
                    ordered.put(name, w);
                }
            }
        }

        for (String name : ignored) {
            BeanPropertyWriter w = all.get(name);
            if (w != null) {
                ordered.put(name, w);
            }
        }
        // putAll does not move keys that are already present in a LinkedHashMap, so entries placed
        // by the earlier passes keep their positions.
        ordered.putAll(all);
        return new ArrayList<BeanPropertyWriter>(ordered.values());
    }
}
