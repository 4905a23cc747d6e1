package unnamed;

import java.io.IOException;
import java.lang.reflect.Method;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;

/**
 * Turns a JSON string (by name) or a JSON integer (by index) into a constant from lookup. Any
 * other token throws.
 */
@org.codehaus.jackson.map.annotate.f
public final class EnumDeserializer
        extends TypedDeserializer<Enum<?>> {
    private EnumLookup<?> lookup;

    public EnumDeserializer(EnumLookup<?> lookup) {
        super(Enum.class);
        this.lookup = lookup;
    }

    @Override
    public final Enum<?> a(JsonParser jp, org.codehaus.jackson.map.h ctxt) throws IOException, JsonProcessingException {
        Enum res;
        String key;
        JsonToken curr = jp.k();
        if (curr == JsonToken.VALUE_STRING) {
            key = jp.g();
            res = lookup.findEnum(key);
            // An unknown name throws rather than returning null.
            if (res == null) {
                throw ctxt.b(lookup.getEnumClass(), "value not one of declared Enum instance names");
            }
        } else if (curr == JsonToken.VALUE_NUMBER_INT) {
            // Numbers are refused when this FAIL_ON_NUMBERS_FOR_ENUMS check is true. Otherwise the
            // number is used as an index.
            if (ctxt.a(DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS)) {
                throw ctxt.b("Not allowed to deserialize Enum value out of JSON number (disable DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS to allow)");
            }
            int index = jp.y();
            res = lookup.getEnum(index);
            // A null from getEnum is reported as falling outside the 0..lastValidIndex range.
            if (res == null) {
                throw ctxt.c(lookup.getEnumClass(), "index value outside legal index range [0.." + lookup.lastValidIndex() + "]");
            }
        } else {
            throw ctxt.a(lookup.getEnumClass());
        }
        return res;
    }

    /**
     * Builds a value by invoking the method from beanDesc with the JSON text. Only string tokens
     * are accepted.
     */
    protected static final class FactoryMethodDeserializer
            extends TypedDeserializer<Object> {
        private Class<?> valueType;
        private Method factoryMethod;

        public FactoryMethodDeserializer(Class<?> cls, BeanDescriptor beanDesc) {
            super(Enum.class);
            valueType = cls;
            factoryMethod = beanDesc.getMethod();
        }

        @Override
        public final Object a(JsonParser jp, org.codehaus.jackson.map.h ctxt) throws IOException, JsonProcessingException {
            if (jp.k() != JsonToken.VALUE_STRING) {
                throw ctxt.a(valueType);
            }

            String value = jp.g();
            Object result = null;
            try {
                result = factoryMethod.invoke(valueType, value);
            } catch (Exception e) {
                // Invocation failures go to this helper. If it returns normally, the result stays
                // null.
                org.codehaus.jackson.map.util.e.b(e);
            }
            return result;
        }
    }
}
