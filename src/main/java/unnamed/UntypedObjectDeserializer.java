/*
 * Deserializes values whose declared type is abstract. Plain deserialize always fails with a
 * mapping error that names the raw class. deserializeWithType instead branches on the current JSON
 * token kind: scalars are returned directly, and structured tokens are handed to the type
 * deserializer.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationConfig;

public final class UntypedObjectDeserializer extends org.codehaus.jackson.map.JsonDeserializer<Object> {
    private DeserializationConfig2 valueType;

    public UntypedObjectDeserializer(DeserializationConfig2 vt) {
        this.valueType = vt;
    }

    @Override
    public final Object deserializeWithType(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt, org.codehaus.jackson.map.TypeDeserializer typeDeserializer) throws IOException, JsonProcessingException {
        switch (jp.k()) {
            case VALUE_STRING:
                return jp.g();

            case VALUE_NUMBER_INT:
                // Integer tokens follow USE_BIG_INTEGER_FOR_INTS and floating tokens follow
                // USE_BIG_DECIMAL_FOR_FLOATS; the feature picks between two parser reads.
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_INTEGER_FOR_INTS) ? jp.A() : jp.y();

            case VALUE_NUMBER_FLOAT:
                return ctxt.isEnabled(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS) ? jp.D() : jp.C();

            // Booleans return the shared Boolean constants rather than new objects.
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;

            case VALUE_EMBEDDED_OBJECT:
                return jp.E();

            // A JSON null yields Java null without consulting the type deserializer.
            case VALUE_NULL:
                return null;

            // Arrays go to one type deserializer call. Every other token, such as an object start,
            // falls through to the second call after the switch.
            case START_ARRAY:
                return typeDeserializer.d(jp, ctxt);

            default:
        }

        return typeDeserializer.b(jp, ctxt);
    }

    @Override
    public final Object deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Always throws, because without type information there is no concrete class to create.
        throw ctxt.a(valueType.getRawClass(), "abstract types can only be instantiated with additional type information");
    }
}
