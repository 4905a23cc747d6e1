/*
 * Reads a JSON object into a java.util.Map, either by creating the map through a property-based
 * creator or a default constructor, or by filling a map the caller supplies. Every path uses the
 * same entry logic. Each field name becomes a key, either as is or through the key deserializer.
 * Each value is read with the value deserializer, through the type deserializer when one is set,
 * and JSON null is stored as null. Names in the ignored set are skipped on every path, and resolve
 * is what gives each creator property its value deserializer.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * <p> Deserializer class that can deserialize instances of
 * arbitrary {@link java.util.Map}s from JSON.
 */
@org.codehaus.jackson.map.annotate.JsonCachable
public final class MapDeserializer extends ContainerDeserializerBase
        implements org.codehaus.jackson.map.ResolvableDeserializer {

    // // Configuration: typing, deserializers

    private TypeReference typeInfo;

    /**
     * Constructor for the {@link java.util.Map} implementation.
     */
    private Constructor<Map<Object, Object>> defaultCtor;

    /**
     * Key deserializer to use; if null, field names are used as keys as is.
     */
    private org.codehaus.jackson.map.KeyDeserializer keyDeserializer;

    /**
     * Null when nothing is ignored. Lookups compare against the raw JSON field name, before any
     * key deserializer runs.
     */
    private HashSet<String> ignoredProperties;

    /**
     * Deserializer used for deserializing contained values.
     */
    private org.codehaus.jackson.map.JsonDeserializer<Object> valueDeserializer;

    /**
     * Type deserializer for contained values, if any.
     */
    private org.codehaus.jackson.map.TypeDeserializer typeDeserializer;

    // // Instance construction settings:

    private Creators.PropertyBased propertyMap;

    @Override
    public final Object deserialize(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        return deserializeMap(in, ctxt);
    }

    /**
     * rather than creating a new map, populates the properties of the existing one
     */
    @Override
    public final Object deserialize(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt, Object typeData) throws IOException, JsonProcessingException {
        // typeData must be a Map, or the cast throws ClassCastException.
        @SuppressWarnings("unchecked") Map<Object, Object> map = (Map<Object, Object>) typeData;

        JsonToken token = in.k();

        // Unlike deserializeMap, this path does not accept END_OBJECT. Any token other than
        // START_OBJECT or FIELD_NAME raises a mapping exception that names the map type.
        if (token == JsonToken.START_OBJECT || token == JsonToken.FIELD_NAME) {
            deserializeEntries(in, ctxt, map);
        } else {
            throw ctxt.mappingException(typeInfo.getType());
        }

        return map;
    }

    /*
     * /**********************************************************
     * /* Construction
     * /**********************************************************
     */

    public MapDeserializer(TypeReference mapInfo,
                           Constructor<Map<Object, Object>> defaultCtor,
                           org.codehaus.jackson.map.KeyDeserializer keyDeser,
                           org.codehaus.jackson.map.JsonDeserializer<Object> valueDeser,
                           org.codehaus.jackson.map.TypeDeserializer valueTypeDeser) {
        super(Map.class);
        this.typeInfo = mapInfo;
        this.defaultCtor = defaultCtor;
        this.keyDeserializer = keyDeser;
        this.valueDeserializer = valueDeser;
        this.typeDeserializer = valueTypeDeser;
    }

    /**
     * When using Creator-based property construction, we need to access
     * the "creator".
     */
    public final void setCreatorProperties(PropertyAnnotator props) {
        // A non-null propertyMap switches deserializeMap to the creator path, even when a default
        // constructor is also present.
        this.propertyMap = props.getPropertyMap();
    }

    public final void setIgnoredProperties(String[] ignored) {
        // Example: null or new String[0] stores null, so the entry loops skip the set lookup;
        // {"a","b"} stores a set of those two names.
        ignoredProperties = (ignored == null || ignored.length == 0) ? null : org.codehaus.jackson.map.util.ArrayBuilders.arrayToSet(ignored);
    }

    @Override
    public final org.codehaus.jackson.map.JsonDeserializer<Object> getContentDeserializer() {
        return valueDeserializer;
    }

    /*
     * /**********************************************************
     * /* Resolvable handling
     * /**********************************************************
     */

    @Override
    public final void resolve(DeserializationConfig config, org.codehaus.jackson.map.DeserializerProvider provider) throws JsonMappingException {
        // Only creator properties get deserializers here. The map's own key and value
        // deserializers come from the constructor and are left unchanged.
        if (propertyMap != null) {
            for (BeanProperty prop : propertyMap.getProperties()) {
                prop.setValueDeserializer(provider.a(config, prop.getPropertyName(), prop));
            }
        }
    }

    /*
     * / **********************************************************
     * / Initial deserialization from Json
     * / **********************************************************
     */

    private Map<Object, Object> deserializeMap(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        JsonToken token = in.k();

        // Accepts START_OBJECT, FIELD_NAME and END_OBJECT. Any other token, such as the start of
        // an array or a scalar, raises a mapping exception for the map type.
        if (token != JsonToken.START_OBJECT && token != JsonToken.FIELD_NAME && token != JsonToken.END_OBJECT) {
            throw ctxt.mappingException(typeInfo.getType());
        }

        Map<Object, Object> result;
        // Creation order: a creator takes precedence over the default constructor, and with
        // neither of them the call fails with a message about the missing constructor.
        if (propertyMap != null) {
            result = deserializeWithCreator(in, ctxt);
        } else if (defaultCtor != null) {
            try {
                result = defaultCtor.newInstance();
            } catch (Exception e) {
                // Any exception from newInstance, including reflection errors, is turned into the
                // context's instantiation exception for the map type.
                throw ctxt.instantiationException(typeInfo.getType(), e);
            }

            deserializeEntries(in, ctxt, result);
        } else {
            throw ctxt.a(typeInfo.getType(), "No default constructor found");
        }

        return result;
    }

    @Override
    public final Object deserializeWithType(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt, org.codehaus.jackson.map.TypeDeserializer typeDeserializer)
            throws IOException, JsonProcessingException {
        // Delegates all the work to the given type deserializer and returns its result, without
        // calling deserializeMap.
        return typeDeserializer.b(in, ctxt);
    }

    /**
     * Fills result from a sequence of FIELD_NAME entries, starting at START_OBJECT or at a field
     * name, and stops at the first token that is not FIELD_NAME. Duplicate keys follow Map.put, so
     * a later value replaces an earlier one.
     */
    private void deserializeEntries(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt, Map<Object, Object> result)
            throws IOException, JsonProcessingException {
        JsonToken curr = in.k();

        // move past START_OBJECT to the first field name
        if (curr == JsonToken.START_OBJECT) {
            curr = in.d();
        }

        org.codehaus.jackson.map.KeyDeserializer keyDes = keyDeserializer;
        org.codehaus.jackson.map.JsonDeserializer<Object> valueDes = valueDeserializer;
        org.codehaus.jackson.map.TypeDeserializer typeDeser = typeDeserializer;

        while (curr == JsonToken.FIELD_NAME) {
            // Must point to field name
            String fieldName = in.m();
            // The key deserializer receives the raw field name. With no key deserializer set, the
            // keys are plain Strings.
            Object key = (keyDes == null) ? fieldName : keyDes.deserializeKey(fieldName, ctxt);
            // And then the value...
            curr = in.d();

            // The check uses fieldName, not the converted key, so ignored names must be given
            // exactly as they appear in the JSON.
            if (ignoredProperties != null && ignoredProperties.contains(fieldName)) {
                in.e();
            } else {
                // JSON null is stored as a null value without calling the value deserializer; for
                // example, {"a":null} yields a map in which key "a" maps to null.
                result.put(key, curr == JsonToken.VALUE_NULL ? null
                        : (typeDeser == null) ? valueDes.deserialize(in, ctxt) : valueDes.deserializeWithType(in, ctxt, typeDeser));
            }

            curr = in.d();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Object> deserializeWithCreator(JsonParser in, org.codehaus.jackson.map.DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        final Creators.PropertyBased creator = this.propertyMap;
        // Values of creator properties go into this state through pushCreator. Other fields that
        // arrive before the map exists are buffered in it through pushBacking.
        CreatorState states = creator.createState(in, ctxt);
        JsonToken token = in.k();

        Map<Object, Object> result = null;

        // Must point to field name now
        if (token == JsonToken.START_OBJECT) {
            token = in.d();
        }

        final org.codehaus.jackson.map.JsonDeserializer<Object> deser = this.valueDeserializer;
        final org.codehaus.jackson.map.TypeDeserializer typeDeser = this.typeDeserializer;

        for (; token == JsonToken.FIELD_NAME; token = in.d()) {
            String propName = in.m();

            token = in.d();

            // Ignored property?
            if (ignoredProperties != null && ignoredProperties.contains(propName)) {
                in.e();
                continue;
            }

            // creator property?
            BeanProperty prop = creator.findProperty(propName);

            if (prop != null) { // yes, creator property
                Object value = prop.deserialize(in, ctxt);

                // When pushCreator reports true, the map is built at once. The remaining fields
                // then go straight into it through deserializeEntries, bypassing the buffering
                // that the rest of this loop uses.
                if (states.pushCreator(prop.getCreatorProperty(), value)) {
                    token = in.d(); // to move to following FIELD_NAME/END_OBJECT
                    try {
                        result = (Map<Object, Object>) creator.build(states);
                    } catch (Exception e) {
                        wrapException(e, typeInfo.getType());
                        return null; // never gets here
                    }

                    deserializeEntries(in, ctxt, result);
                    return result;
                }
            } else {
                String key = in.m();
                // Buffered fields get the same key conversion as in deserializeEntries, and JSON
                // null again becomes a null value.
                Object mapKey = (keyDeserializer != null) ? keyDeserializer.deserializeKey(key, ctxt) : key;
                Object mapValue = (token == JsonToken.VALUE_NULL) ? null
                        : ((typeDeser == null) ? deser.deserialize(in, ctxt) : deser.deserializeWithType(in, ctxt, typeDeser));
                states.pushBacking(mapKey, mapValue);
            }
        }

        // Reached when the object ends before pushCreator has reported true. The creator is then
        // built from the state that received every pushCreator and pushBacking call.
        try {
            result = (Map<Object, Object>) creator.build(states);
        } catch (Exception e) {
            wrapException(e, typeInfo.getType());
            return null; // never gets here
        }

        return result;
    }

    /**
     * Method that will modify caught exception (passed in as argument)
     * as necessary to include reference information, and to ensure it
     * is a subtype of {@link IOException}, or an unchecked exception.
     */
    private static void wrapException(Throwable t, Object ref) throws IOException {
        // unwrap reflection wrappers
        while (t instanceof InvocationTargetException && t.getCause() != null) {
            // Nested InvocationTargetExceptions are removed one level at a time until a cause is
            // missing or another type appears. Every branch below throws: Errors and plain
            // IOExceptions go out unchanged, and anything else is wrapped with the reference.
            t = t.getCause();
        }
        // Errors and "plain" IOExceptions to be passed as is
        if (t instanceof Error) {
            throw (Error) t;
        }
        // JsonMappingException is excluded here so that it falls through and is wrapped again with
        // the reference.
        if (t instanceof IOException && !(t instanceof JsonMappingException)) {
            throw (IOException) t;
        }
        // but others wrapped
        throw JsonMappingException.wrapWithPath(t, ref, null);
    }
}
