/*
 * Serializes any value as the JSON string that its toString returns.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;

@org.codehaus.jackson.map.annotate.JacksonStdImpl
public final class ToStringSerializer<T> extends TypedSerializer<T> {

    public ToStringSerializer(Class<?> cls) {
        super(cls);
    }

    @Override
    public final void serialize(T value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException, JsonGenerationException {
        jgen.writeString(value.toString());
    }

    @Override
    public final void serializeWithType(T value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider, org.codehaus.jackson.map.TypeSerializer typeSer) throws IOException, JsonProcessingException {
        // Type information is written as a prefix and a suffix around the plain serialize output,
        // in that order, so the typed form wraps the same string.
        typeSer.writeTypePrefixForScalar(value, jgen);
        serialize(value, jgen, provider);
        typeSer.writeTypeSuffixForScalar(value, jgen);
    }
}
