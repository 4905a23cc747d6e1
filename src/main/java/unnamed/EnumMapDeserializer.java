package unnamed;

import java.io.IOException;
import java.util.EnumMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a JSON object into an EnumMap. Every field name must match one of the resolver's enum
 * names.
 */
public final class EnumMapDeserializer extends SegmentDetails {
    private EnumNameResolver<?> enumResolver;
    private org.codehaus.jackson.map.l<Object> valueDeserializer;

    public EnumMapDeserializer(EnumNameResolver<?> paramEnumResolver,
                               org.codehaus.jackson.map.l<Object> paramValueDeserializer) {
        super(EnumMap.class);
        this.enumResolver = paramEnumResolver;
        this.valueDeserializer = paramValueDeserializer;
    }

    @Override
    public final Object a(JsonParser inStream, org.codehaus.jackson.map.h inState)
            throws IOException, JsonProcessingException {
        // Anything other than START_OBJECT fails before any field is read.
        if (inStream.k() != JsonToken.START_OBJECT) {
            throw inState.a(EnumMap.class);
        }

        Class<?> localClass = this.enumResolver.getEnumClass();
        EnumMap localEnumMap = new EnumMap(localClass);
        // Each pass consumes one field name and its value, until END_OBJECT.
        while (inStream.d() != JsonToken.END_OBJECT) {
            String str = inStream.m();
            Enum localEnum = this.enumResolver.findEnum(str);
            // Unknown names fail the whole read rather than being skipped.
            if (localEnum == null) {
                throw inState.b(this.enumResolver.getEnumClass(),
                        "value not one of declared Enum instance names");
            }
            // JSON null is stored as a null value without calling the value deserializer. A
            // repeated name replaces the earlier value.
            Object localObject = inStream.d() == JsonToken.VALUE_NULL ? null :
                    this.valueDeserializer.a(inStream, inState);
            localEnumMap.put(localEnum, localObject);
        }
        return localEnumMap;
    }

    @Override
    public final Object a(JsonParser inStream, org.codehaus.jackson.map.h inState,
                          org.codehaus.jackson.map.s inTypeDeserializer)
            throws IOException, JsonProcessingException {
        // Polymorphic reads are handed entirely to the type deserializer.
        return inTypeDeserializer.b(inStream, inState);
    }
}
