/*
 * Serializes objects that have no discoverable properties as an empty JSON object. If the provider
 * enables FAIL_ON_EMPTY_BEANS, it throws a mapping exception instead. The plain path and the typed
 * path run the same check before they write anything.
 */
package unnamed;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.SerializationConfig;

final class EmptyBeanSerializer extends TypedSerializer<Object> {
    EmptyBeanSerializer(Class clazz) {
        super(clazz, (byte) 0);
    }

    @Override
    public final void serialize(Object pojo, JsonGenerator jGen, org.codehaus.jackson.map.SerializerProvider provider) throws IOException, JsonMappingException {
        // The check runs before any output, so a failure leaves nothing half-written.
        if (provider.isEnabled(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS))
            throwNoSerializer(pojo);

        jGen.writeStartObject();
        jGen.writeEndObject();
    }

    @Override
    public final void serializeWithType(Object value, JsonGenerator jgen, org.codehaus.jackson.map.SerializerProvider provider,
                                                             org.codehaus.jackson.map.TypeSerializer typeSer) throws IOException, JsonGenerationException {
        if (provider.isEnabled(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS))
            throwNoSerializer(value);

        // With type information, only the type prefix and suffix are written, so the object
        // carries its type id but no fields.
        typeSer.writeTypePrefixForObject(value, jgen);
        typeSer.writeTypeSuffixForObject(value, jgen);
    }

    /**
     * Always throws, and the message names the runtime class of the value.
     */
    private static void throwNoSerializer(Object value) throws JsonMappingException {
        throw new JsonMappingException("No serializer found for class " + value.getClass().getName()
                                           + " and no properties discovered to create BeanSerializer (to avoid exception, disable SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS) )");
    }
}
