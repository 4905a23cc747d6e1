/*
 * Turns a JSON token into an enum constant through an EnumResolver. A string is looked up by
 * constant name, an integer by index unless the FAIL_ON_NUMBERS_FOR_ENUMS feature forbids it, and
 * any other token fails. The nested deserializer instead passes a JSON string to a factory method
 * called through reflection.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Method;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;
import org.codehaus.jackson.map.util.EnumResolver;

@org.codehaus.jackson.map.annotate.JsonCachable
public final class EnumDeserializer
        extends TypedDeserializer<Enum<?>> {
    /**
     * Supplies name lookup, index lookup, the enum class named in error messages and the last
     * legal index.
     */
    private EnumResolver<?> lookup;

    public EnumDeserializer(EnumResolver<?> lookup) {
        super(Enum.class);
        this.lookup = lookup;
    }

    @Override
    public final Enum<?> deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt) throws IOException, JsonProcessingException {
        Enum res;
        String key;
        JsonToken curr = jp.getCurrentToken();
        if (curr == JsonToken.VALUE_STRING) {
            key = jp.getText();
            res = lookup.findEnum(key);
            // A null result means the text matched no declared constant name, so a weird-string
            // error naming the enum class is thrown.
            if (res == null) {
                throw ctxt.weirdStringException(lookup.getEnumClass(), "value not one of declared Enum instance names");
            }
        } else if (curr == JsonToken.VALUE_NUMBER_INT) {
            // The feature is checked before the number is read, so when it is enabled even a legal
            // index such as 0 is rejected.
            if (ctxt.isEnabled(DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS)) {
                throw ctxt.mappingException("Not allowed to deserialize Enum value out of JSON number (disable DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS to allow)");
            }
            int index = jp.getIntValue();
            res = lookup.getEnum(index);
            // An out-of-range index gives null. With three constants lastValidIndex is 2, so index
            // 5 fails with the range [0..2] in the message.
            if (res == null) {
                throw ctxt.weirdNumberException(lookup.getEnumClass(), "index value outside legal index range [0.." + lookup.lastValidIndex() + "]");
            }
        } else {
            // Any other token, such as START_OBJECT or VALUE_NUMBER_FLOAT, fails with a mapping
            // error for the enum class.
            throw ctxt.mappingException(lookup.getEnumClass());
        }
        return res;
    }

    /**
     * Builds a value by calling the method held by an AnnotatedMethod, with the JSON string as its
     * single argument.
     */
    protected static final class FactoryMethodDeserializer
            extends TypedDeserializer<Object> {
        private Class<?> valueType;
        private Method factoryMethod;

        public FactoryMethodDeserializer(Class<?> cls, AnnotatedMethod beanDesc) {
            super(Enum.class);
            valueType = cls;
            factoryMethod = beanDesc.getAnnotated();
        }

        @Override
        public final Object deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt) throws IOException, JsonProcessingException {
            if (jp.getCurrentToken() != JsonToken.VALUE_STRING) {
                throw ctxt.mappingException(valueType);
            }

            String value = jp.getText();
            Object result = null;
            try {
                result = factoryMethod.invoke(valueType, value);
            } catch (Exception e) {
                // Jackson's ClassUtil unwraps the reflection failure and rethrows it as
                // IllegalArgumentException, so a failed call does not reach the return.
                org.codehaus.jackson.map.util.ClassUtil.unwrapAndThrowAsIAE(e);
            }
            return result;
        }
    }
}
