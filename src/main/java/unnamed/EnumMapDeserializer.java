/*
 * Deserializes a JSON object into an EnumMap. Each field name is resolved to an enum constant, and
 * each value is read with the supplied value deserializer; typed input is handed to the type
 * deserializer as an object.
 */
package unnamed;

import java.io.IOException;
import java.util.EnumMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.deser.std.StdDeserializer;
import org.codehaus.jackson.map.util.EnumResolver;

public final class EnumMapDeserializer extends StdDeserializer {
    private EnumResolver<?> enumResolver;
    private org.codehaus.jackson.map.JsonDeserializer<Object> valueDeserializer;

    public EnumMapDeserializer(EnumResolver<?> paramEnumResolver,
                               org.codehaus.jackson.map.JsonDeserializer<Object> paramValueDeserializer) {
        super(EnumMap.class);
        this.enumResolver = paramEnumResolver;
        this.valueDeserializer = paramValueDeserializer;
    }

    @Override
    public final Object deserialize(JsonParser inStream, org.codehaus.jackson.map.DeserializationContext inState)
            throws IOException, JsonProcessingException {
        // Only an object can hold the map, so any other current token, JSON null included, fails
        // with a mapping error.
        if (inStream.getCurrentToken() != JsonToken.START_OBJECT) {
            throw inState.mappingException(EnumMap.class);
        }

        Class<?> localClass = this.enumResolver.getEnumClass();
        EnumMap localEnumMap = new EnumMap(localClass);
        // Each pass sits on a field name and the loop ends at the closing brace; for example,
        // {"A": 1} resolves A through the resolver and then reads 1.
        while (inStream.nextToken() != JsonToken.END_OBJECT) {
            String str = inStream.getCurrentName();
            Enum localEnum = this.enumResolver.findEnum(str);
            // An unknown name aborts the whole map rather than being skipped.
            if (localEnum == null) {
                throw inState.weirdStringException(this.enumResolver.getEnumClass(),
                        "value not one of declared Enum instance names");
            }
            // A JSON null is stored as a null value without calling the value deserializer;
            // otherwise the parser is left on the value token the deserializer reads.
            Object localObject = inStream.nextToken() == JsonToken.VALUE_NULL ? null :
                    this.valueDeserializer.deserialize(inStream, inState);
            localEnumMap.put(localEnum, localObject);
        }
        return localEnumMap;
    }

    @Override
    public final Object deserializeWithType(JsonParser inStream, org.codehaus.jackson.map.DeserializationContext inState,
                          org.codehaus.jackson.map.TypeDeserializer inTypeDeserializer)
            throws IOException, JsonProcessingException {
        return inTypeDeserializer.deserializeTypedFromObject(inStream, inState);
    }
}
