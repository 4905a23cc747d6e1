package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;

/**
 * Intermediate base class for deserializers that deal with
 * structured types, and have access to {@link org.codehaus.jackson.map.TypeDeserializer}
 * for delegating handling.
 */
public abstract class TypedDeserializer<T> extends org.codehaus.jackson.map.deser.std.StdDeserializer<T> {

    protected TypedDeserializer(Class<?> vc) {
        super(vc);
    }

    /**
     * Subclasses get typed handling delegated to the given TypeDeserializer unless they override
     * this.
     */
    @Override
    public Object deserializeWithType(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt, org.codehaus.jackson.map.TypeDeserializer typeDeserializer)
            throws IOException, JsonProcessingException {
        return typeDeserializer.deserializeTypedFromScalar(in, ctxt);
    }
}
