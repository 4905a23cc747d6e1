/*
 * Reads a JSON array of enum constants into an EnumSet. Each element is handed to an
 * EnumDeserializer built from the same EnumResolver that supplies the enum class.
 */
package unnamed;

import java.io.IOException;
import java.util.EnumSet;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.deser.std.StdDeserializer;
import org.codehaus.jackson.map.util.EnumResolver;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EnumSetDeserializer extends StdDeserializer {
    private EnumDeserializer elementDeserializer;
    private Class<Enum> enumClass;

    @Override
    public final Object deserialize(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Any input other than an array start is rejected with a mapping exception for EnumSet,
        // including a lone scalar.
        if (!jp.isExpectedStartArrayToken()) {
            throw ctxt.mappingException(EnumSet.class);
        }

        // Starting from an empty set of the resolved class means an empty array yields an empty
        // EnumSet, and repeated constants collapse into one entry.
        EnumSet result = EnumSet.noneOf(enumClass);
        JsonToken t;
        while ((t = jp.nextToken()) != JsonToken.END_ARRAY) {
            // A null element fails the whole read rather than being skipped, because an EnumSet
            // cannot hold null.
            if (t == JsonToken.VALUE_NULL) {
                throw ctxt.mappingException(enumClass);
            }

            result.add(elementDeserializer.deserialize(jp, ctxt));
        }

        return result;
    }

    public EnumSetDeserializer(EnumResolver ct) {
        super(EnumSet.class);
        elementDeserializer = new EnumDeserializer(ct);
        enumClass = (Class<Enum>) ct.getEnumClass();
    }

    @Override
    public final Object deserializeWithType(JsonParser jp, org.codehaus.jackson.map.DeserializationContext ctxt,
                                             org.codehaus.jackson.map.TypeDeserializer typeDeserializer) throws IOException, JsonProcessingException {
        // Typed input is handed entirely to the type deserializer, which reads it in array form.
        return typeDeserializer.deserializeTypedFromArray(jp, ctxt);
    }
}
