/*
 * Converts objects to and from JSON strings with a fresh Jackson ObjectMapper per call, returning
 * null instead of throwing when Jackson reports an IOException.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public final class JacksonConverter implements JsonMapper {

    @Override
    public final <T> String serialize(T object) {
        String result = null;
        ObjectMapper mapper = new ObjectMapper();
        
        // With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as an
        // empty JSON object instead of raising an error.
        mapper.disable(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS);
        
        try {
            result = mapper.writeValueAsString(object);
            String.format("Successfully serialized %s to %s", object, result);
            
        } catch (IOException e) {
            String.format("Failed to serialize %s", object);
        }
        
        return result;
    }

    @Override
    public final <T> T deserialize(String string, Class<T> klass) {
        ObjectMapper mapper = new ObjectMapper();
        // Stays null when readValue throws, so callers cannot tell failed parsing from a JSON
        // null.
        T value = null;
        try {
            value = mapper.readValue(string, klass);
            String.format("Successfully deserialized %s to %s", string, klass);
        } catch (IOException e) {

            String.format("Failed to deserialize %s", klass);
        }
        
        return value;
    }

}
